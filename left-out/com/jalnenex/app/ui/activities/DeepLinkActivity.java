// Library-copy parts of com/jalnenex/app/ui/activities/DeepLinkActivity.java (first commit), left out of the build: no app code reaches them.
        xc.a_2 dynamicLinks;
        synchronized (xc.a_2.class) {
            dynamicLinks = xc.a_2.c(e_2.c());
        }
