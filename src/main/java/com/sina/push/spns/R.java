package com.sina.push.spns;

/**
 * Wrapper class for R.
 */
public final class R {

	private R() {
	}

	public static final class id {
		public static final int text = 2131232326;

		private id() {
		}
	}

	public static final class layout {
		public static final int main = 2131427708;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 2131689531;
		public static final int hello = 2131689825;

		private string() {
		}
	}
}
