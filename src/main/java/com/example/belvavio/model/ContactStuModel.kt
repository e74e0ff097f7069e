/*
 * Wraps a list of student contact records under the key classid.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class ContactStuModel(@Expose val classid: List<ContactStuInModel>?)
