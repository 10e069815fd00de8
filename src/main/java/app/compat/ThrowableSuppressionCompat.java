package app.compat;

import android.os.Build;

import app.checks.ParameterChecks;
import app.exception.SuppressionHelper;

public class ThrowableSuppressionCompat extends SuppressionHelper {

	@Override
	public void addSuppressed(Throwable cause,
	                               Throwable exception) {
		ParameterChecks.requireNotNullParameter(cause, "cause");
		ParameterChecks.requireNotNullParameter(exception, "exception");

		// Throwable.addSuppressed exists from API 19; older levels use the SuppressionHelper
		// fallback.
		if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
			cause.addSuppressed(exception);
		} else {
			super.addSuppressed(cause, exception);
		}
	}

	private boolean isSdkAtLeast(int api) {
		Integer apiLevel = SdkVersionHolder.sdkVersion;
		// An unknown level (null) counts as new enough.
		return apiLevel == null || apiLevel >= api;
	}

	private static final class SdkVersionHolder {
		public static final SdkVersionHolder instance = new SdkVersionHolder();

		private SdkVersionHolder() {
		}

		public static final Integer sdkVersion;

		static {
			Integer result = null;
			// Read reflectively and swallow any failure, so the lookup itself never throws.
			try {
				Object version = Class.forName("android.os.Build$VERSION")
						.getField("SDK_INT")
						.get(null);
				if (version instanceof Integer) {
					result = (Integer) version;
				}
			} catch (Throwable ignore) {
			}
			// Missing, non-Integer or non-positive values all become null.
			sdkVersion = result != null && result > 0 ? result : null;
		}
	}
}
