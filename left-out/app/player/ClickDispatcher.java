// Library-copy parts of app/player/ClickDispatcher.java (first commit), left out of the build: no app code reaches them.
            default:
				{
					// Toggles masking of the field's text while keeping the cursor in place; a
					// missing text view makes this do nothing.
					PasswordToggle toggle = (PasswordToggle) target;
					TextView field = toggle.textView;
					if (field == null) {
						return;
					}
					// The cursor is saved first because changing the transformation method may
					// reset the selection; a negative value means no selection and is not
					// restored.
					int cursorPosition = field.getSelectionEnd();
					TextView field2 = toggle.textView;
					boolean isPasswordHidden = false;
					if (field2 != null && (field2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
						isPasswordHidden = true;
					} else {
						isPasswordHidden = false;
					}
					// Only a PasswordTransformationMethod counts as hidden, so any other method
					// switches the field to masked.
					if (isPasswordHidden) {
						toggle.textView.setTransformationMethod(null);
					} else {
						toggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					if (cursorPosition >= 0) {
						toggle.textView.setSelection(cursorPosition);
					}
					toggle.refresh();
					break;
				}
