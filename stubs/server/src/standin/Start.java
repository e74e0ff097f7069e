/*
 * Part of the stand-in server (see StandIn.java): the main screen's term list, from the seed's
 * terms ("<year> <term>" names; the current one is marked), for the teacher of the session.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Start {
    Start(StandIn server, JsonObject seed, School school) {
        server.route("/tchTask/getTeachingYearTermList", request -> {
            school.user(request);
            String currentYear = "";
            for (JsonElement row : seed.getAsJsonArray("terms")) {
                if (row.getAsJsonObject().get("current").getAsBoolean()) {
                    currentYear = row.getAsJsonObject().get("term_name").getAsString().split(" ")[0];
                }
            }
            JsonArray terms = new JsonArray();
            for (JsonElement row : seed.getAsJsonArray("terms")) {
                JsonObject term = row.getAsJsonObject();
                String[] name = term.get("term_name").getAsString().split(" ", 2);
                JsonObject item = new JsonObject();
                item.addProperty("School_Year", name[0]);
                item.addProperty("School_Year_ID", name[0]);
                item.addProperty("School_Term", name[1]);
                item.addProperty("School_Term_ID", term.get("term_id").getAsString());
                item.addProperty("Current_Year", name[0].equals(currentYear) ? "1" : "0");
                item.addProperty("Current_Term", term.get("current").getAsBoolean() ? "1" : "0");
                terms.add(item);
            }
            return terms.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(terms);
        });
    }
}
