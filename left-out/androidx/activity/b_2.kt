// Library-copy parts of androidx/activity/b_2.kt (first commit), left out of the build: no app code reaches them.
import androidx.appcompat.widget.t1_2
import androidx.preference.e_2
import androidx.work.impl.background.systemalarm.c_2
import n0.m_2
import app.ui.listeners.r
            0 -> (target as ComponentActivity).invalidateOptionsMenu()
            1 -> {
                val bVar = target as androidx.emoji2.text.l_2.b_2
                // When bVar.h is null, nothing would receive the result, so the fetch is skipped
                // entirely.
                synchronized(bVar.d) {
                    if (bVar.h == null) return
                }
                try {
                    val fontRequestResult = bVar.d()
                    val status = fontRequestResult.e
                    if (status == 2) {
                        synchronized(bVar.d) {
                        }
                    }
                    // Any non-zero status, including 2 handled just above, is thrown into the
                    // catch block below. That block reports it through bVar.h and then calls
                    // bVar.b().
                    if (status != 0 /* success */) {
                        throw RuntimeException(
                            "fetchFonts result is not OK. (" + status + ")"
                        )
                    }
                    // Each m0.k_2.a_2.a(...) is paired with its own b() in a finally, so both
                    // sections are closed even when opening the file or building the metadata
                    // throws.
                    val emojiCompat = try {
                        m0.k_2.a_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = bVar.a
                        val fontInfos = arrayOf<m_2>(fontRequestResult)
                        val typeface = i0.e_2.a.b(context, fontInfos, 0)
                        val byteBuffer = i0.m_2.e(bVar.a, fontRequestResult.a)
                        // A null buffer or typeface becomes an exception, so it takes the same
                        // failure path as a bad status.
                        if (byteBuffer == null || typeface == null) throw RuntimeException("Unable to open file.")
                        try {
                            m0.k_2.a_2.a("EmojiCompat.MetadataRepo.create")
                            androidx.emoji2.text.n_2(
                                typeface,
                                androidx.emoji2.text.m_2.a(byteBuffer)
                            )
                        } finally {
                            m0.k_2.a_2.b()
                        }
                    } finally {
                        m0.k_2.a_2.b()
                    }
                    // bVar.h is read again under bVar.d rather than reused from the first check,
                    // so the callback present now is the one notified. If it is null, the result
                    // is dropped.
                    synchronized(bVar.d) {
                        val initCallback = bVar.h
                        initCallback?.b(emojiCompat)
                    }
                    // bVar.b() runs after both the success and the failure path.
                    bVar.b()
                } catch (t: Throwable) {
                    // Throwable is caught, so errors as well as exceptions reach the callback
                    // instead of escaping the task.
                    synchronized(bVar.d) {
                        val initCallback = bVar.h
                        initCallback?.a(t)
                    }
                    bVar.b()
                }
            }
            // Only sets the flag F on the target. It does not act on it.
            2 -> (target as c0_2).F = true
            3 -> {
                val b = target as androidx.media3.ui.b_2
                // Passes false to f(). This is the only call made on the target.
                b.f(false)
            }
            4 -> (target as r).n.start()
            5 -> {
                val jVar = target as b4.j_2
                try {
                    val multiInstance = jVar.f
                    // Registration happens only when jVar.f is set. jVar.e must already be
                    // assigned, or the UninitializedPropertyAccessException escapes, because only
                    // RemoteException is caught.
                    if (multiInstance != null) {
                        jVar.d = multiInstance.x0(jVar.g, jVar.a)
                        jVar.b.a(jVar.e ?: throw UninitializedPropertyAccessException("lateinit property observer has not been initialized"))
                    }
                } catch (t: RemoteException) {
                    // On a RemoteException, jVar.d keeps its previous value and the task continues
                    // without registration.
                    Log.w("ROOM", "Cannot register multi-instance invalidation callback", t)
                }
            }
            6 -> {
                target as b4.o_2
                throw NullPointerException()
            }
            7 -> c_2.b(target as c_2)
