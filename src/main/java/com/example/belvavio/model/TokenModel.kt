/*
 * A Gson-mapped pair of a token string and an imid string.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class TokenModel(@Expose val token: String, @Expose val imid: String)
