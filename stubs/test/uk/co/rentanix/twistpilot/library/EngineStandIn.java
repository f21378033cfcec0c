// Stand-in for the native engine (libtwistpilot_library), which is not rebuilt here: Robolectric
// shadows, registered in src/test/resources/robolectric.properties, give the native methods of
// libActivity, EngineGLRenderer and PurchaseManager plain bodies. They keep what the engine is handed
// where a test can read it, from any thread; the engine handles neither Back nor Menu, and its output
// stream hands back what it was last given through nativeIFStream, as an engine that saves what it loaded.
package uk.co.rentanix.twistpilot.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngineStandIn {
	/** The engine's calls in order, one line each, such as "flags -x" or "touch 0 10.0 20.0". */
	public static final List<String> calls_ = new CopyOnWriteArrayList<String>();
	public static volatile byte[] loaded_ = new byte[0];
	public static volatile int[] pixels_;

	@Implements(libActivity.class)
	public static class ShadowLibActivity extends ShadowActivity {
		@Implementation
		protected void nativeDone() {
			calls_.add("done");
		}

		@Implementation
		protected void nativePassFlags(String extraFlags) {
			calls_.add("flags " + extraFlags);
		}

		@Implementation
		protected boolean nativeHandleBack() {
			return false;
		}

		@Implementation
		protected boolean nativeHandleMenu() {
			return false;
		}

		@Implementation
		protected static void nativeIFStream(byte[] data, int size) {
			loaded_ = Arrays.copyOf(data, size);
			calls_.add("ifstream " + size);
		}

		@Implementation
		protected static int nativeOFStreamSize() {
			return loaded_.length;
		}

		@Implementation
		protected static void nativeOFStreamRead(byte[] data) {
			System.arraycopy(loaded_, 0, data, 0, data.length);
		}

		@Implementation
		protected static void nativeTextureData(int[] array, int width, int height) {
			pixels_ = array;
			calls_.add("texture " + width + "x" + height);
		}

		@Implementation
		protected static void nativeHandleAlertOption(int option) {
			calls_.add("alert " + option);
		}
	}

	@Implements(EngineGLRenderer.class)
	public static class ShadowEngineGLRenderer {
		@Implementation
		protected void nativeResume() {
			calls_.add("resume on " + Thread.currentThread().getName().replaceAll(" .*", ""));
		}

		@Implementation
		protected void nativePause() {
			calls_.add("pause on " + Thread.currentThread().getName().replaceAll(" .*", ""));
		}

		@Implementation
		protected void nativeLostTextures() {
			calls_.add("lostTextures");
		}

		@Implementation
		protected void nativeResize(int width, int height, float xdpi, float ydpi) {
			calls_.add("resize " + width + " " + height + " " + xdpi + " " + ydpi);
		}

		@Implementation
		protected void nativeRender() {
			calls_.add("render");
		}

		@Implementation
		protected void nativeOnTouch(int phase, float x, float y) {
			calls_.add("touch " + phase + " " + x + " " + y);
		}

		@Implementation
		protected void nativeClear() {
			calls_.add("clear");
		}
	}

	@Implements(PurchaseManager.class)
	public static class ShadowPurchaseManager {
		@Implementation
		protected void nativeHandleItemState(String productID, boolean purchased) {
			calls_.add("item " + productID + " " + purchased);
		}

		@Implementation
		protected void nativeFinishedTransaction(boolean success) {
			calls_.add("transaction " + success);
		}
	}
}
