// Library-copy parts of ads/TokenUtils.kt (first commit), left out of the build: no app code reaches them.
                    val partBody = pg.b0.a_2.a(value, null)
                    // Escape line breaks and quotes in the field name for the Content-Disposition header
                    val dispositionBuilder = StringBuilder("form-data; name=\"")
                    // For example, the name a"b becomes form-data; name="a%22b".
                    for (ch in name) {
                        when (ch) {
                            '\n' -> dispositionBuilder.append("%0A")
                            '\r' -> dispositionBuilder.append("%0D")
                            '"' -> dispositionBuilder.append("%22")
                            else -> dispositionBuilder.append(ch)
                        }
                    }
                    val disposition = dispositionBuilder.append('"').toString()
                    val headersBuilder = pg.q_2.a_2()
                    pg.q_2.b_2.a("Content-Disposition")
                    headersBuilder.b("Content-Disposition", disposition)
                    val part = pg.v_2.b_2.a_2.a(headersBuilder.c(), partBody)
                    formBuilder.c.add(part)
