/*
 * Stand-in for the mat-scan AR engine (camera and image-target recognition), which is not rebuilt
 * here. It loads a downloaded data set (<name>.xml listing its ImageTarget names, beside its
 * <name>.dat) and reports a target when the device side says the camera sees it (pointAt).
 */
package artracker;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class ImageTargetTracker {

	public interface Listener {
		void onTargetFound(String targetName);
	}

	/** The tracker that the camera feeds now. */
	private static ImageTargetTracker sRunning;

	private final Set<String> mTargets = new HashSet<String>();
	private Listener mListener;

	/** Loads the data set whose configuration file is dataSetXml. */
	public ImageTargetTracker(File dataSetXml) throws IOException {
		String path = dataSetXml.getPath();
		if (!new File(path.substring(0, path.length() - 4) + ".dat").exists()) {
			throw new FileNotFoundException(path.substring(0, path.length() - 4) + ".dat");
		}
		InputStream in = new FileInputStream(dataSetXml);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "ImageTarget".equals(parser.getName())) {
					mTargets.add(parser.getAttributeValue(null, "name"));
				}
			}
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public void start(Listener listener) {
		mListener = listener;
		sRunning = this;
	}

	public void stop() {
		if (sRunning == this) {
			sRunning = null;
		}
	}

	/** Device side: the camera now sees the image of this name. */
	public static void pointAt(final String targetName) {
		final ImageTargetTracker tracker = sRunning;
		if (tracker != null && tracker.mTargets.contains(targetName)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					tracker.mListener.onTargetFound(targetName);
				}
			});
		}
	}
}
