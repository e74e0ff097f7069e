package com.example.beixin.bus;

public final class EventType {
  public static EventType instance = null;

  private static int firstCode = 1001;
  private static int secondCode = 1002;
  private static int thirdCode = 1003;
  private static int fourthCode = 1004;
  private static final int fifthCode = 1005;
  private static final int sixthCode = 102;
  private static final int seventhCode = 700001;
  private static final int eighthCode = 700003;
  private static final int ninthCode = 700002;
  private static final int tenthCode = 5555;
  private static final int eleventhCode = 5556;

  static {
    instance = new EventType();
  }

  private EventType() {
    super();
    instance = this;
    firstCode = 1001;
    secondCode = 1002;
    thirdCode = 1003;
    fourthCode = 1004;
  }

  public final int getFirstCode() {
    return firstCode;
  }

  public final int getSecondCode() {
    return secondCode;
  }

  public final int getThirdCode() {
    return thirdCode;
  }

  public final int getFourthCode() {
    return fourthCode;
  }
}
