package app.richinput;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * A container of content that an IME sends to an application.
 */
public final class InputContent {

	/**
	 * Picked once at construction by API level, so accessors behave the same for the object's
	 * lifetime.
	 */
	public final ContentImpl impl;

	/**
	 * On API 25 or later the data is held in a framework InputContentInfo; below that it is kept
	 * in plain fields.
	 */
	public InputContent(Uri contentUri, ClipDescription description, Uri linkUri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			impl = new PlatformImpl(contentUri, description, linkUri);
		} else {
			impl = new LegacyImpl(contentUri, description, linkUri);
		}
	}

	/**
	 * No API level check here; callers have to be on API 25 or later to hold a PlatformImpl.
	 */
	public InputContent(PlatformImpl platformImpl) {
		impl = platformImpl;
	}

	/**
	 * Interface to absorb the difference between a full framework implementation of
	 * {@link InputContentInfo} and the information stored at {@link LegacyImpl}.
	 */
	public interface ContentImpl {

		Uri getContentUri();

		ClipDescription getDescription();

		Uri getLinkUri();

		/**
		 * The framework InputContentInfo, or null from LegacyImpl. Callers cast it only on API 25
		 * or later.
		 */
		Object getInfo();

		void requestPermission();
	}

	/**
	 * Full featured implementation of {@link InputContent} that internally holds an instance of
	 * {@link InputContentInfo}. This code only works on API 25 and later.
	 */
	public static final class PlatformImpl implements ContentImpl {

		public final InputContentInfo info;

		/**
		 * The argument is cast at once, so a wrong type fails here rather than in an accessor.
		 */
		public PlatformImpl(Object inputContentInfo) {
			info = (InputContentInfo) inputContentInfo;
		}

		public PlatformImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
			info = new InputContentInfo(contentUri, description, linkUri);
		}

		@Override
		public Uri getContentUri() {
			return info.getContentUri();
		}

		@Override
		public ClipDescription getDescription() {
			return info.getDescription();
		}

		@Override
		public Uri getLinkUri() {
			return info.getLinkUri();
		}

		@Override
		public Object getInfo() {
			return info;
		}

		@Override
		public void requestPermission() {
			info.requestPermission();
		}
	}

	/**
	 * A replacement of {@link InputContentInfo} that can be manipulated just like a normal Java
	 * object
	 * on older SDK versions.
	 *
	 * <p>On Android API 25 and later, this code should not be used.</p>
	 */
	public static final class LegacyImpl implements ContentImpl {

		public final Uri contentUri;

		public final ClipDescription description;

		public final Uri linkUri;

		public LegacyImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
			this.contentUri = contentUri;
			this.description = description;
			this.linkUri = linkUri;
		}

		@Override
		public Uri getContentUri() {
			return contentUri;
		}

		@Override
		public ClipDescription getDescription() {
			return description;
		}

		@Override
		public Uri getLinkUri() {
			return linkUri;
		}

		@Override
		public Object getInfo() {
			return null;
		}

		@Override
		public void requestPermission() {
			// no-op for devices running old Android versions.
		}
	}
}
