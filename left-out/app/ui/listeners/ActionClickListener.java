// Library-copy parts of app/ui/listeners/ActionClickListener.java (first commit), left out of the build: no app code reaches them.
            default -> {
                // Nothing happens while i is null. Otherwise any text is cleared before q() runs.
                if (((tb.e_2) target).i == null) return;
                Editable editable = ((tb.e_2) target).i.getText();
                if (editable != null) editable.clear();
                ((tb.e_2) target).q();
            }
