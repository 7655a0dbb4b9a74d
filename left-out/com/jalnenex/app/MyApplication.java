// Library-copy parts of com/jalnenex/app/MyApplication.java (first commit), left out of the build: no app code reaches them.
        g3_2.n = oneSignalHandler;
        if (g3_2.o) {
            g3_2.h();
        }
        g3_2.T(true);
