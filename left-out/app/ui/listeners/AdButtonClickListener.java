// Library-copy parts of app/ui/listeners/AdButtonClickListener.java (first commit), left out of the build: no app code reaches them.
            case 0 -> {
                var holder = (androidx.media3.ui.c_2.f_2) target;
                View anchor = holder.this$0.z;
                // Positions 0 and 1 pass g or i to e with z as the anchor. Any other position
                // dismisses popup k.
                switch (holder.c()) {
                    case 0 -> {
                        // getClass() throws a NullPointerException right here when z is null,
                        // before e is reached.
                        anchor.getClass();
                        holder.this$0.e(holder.this$0.g, anchor);
                    }
                    case 1 -> {
                        anchor.getClass();
                        holder.this$0.e(holder.this$0.i, anchor);
                    }
                    default -> holder.this$0.k.dismiss();
                }
            }
