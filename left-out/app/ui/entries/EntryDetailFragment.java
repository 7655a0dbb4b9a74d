// Library-copy parts of app/ui/entries/EntryDetailFragment.java (first commit), left out of the build: no app code reaches them.
        if (!D) {
            D = true;
            if (G() && !H()) {
                t.H();
            }
        }
