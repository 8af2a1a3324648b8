package com.jalrira.checksdlib;

public final class R {
	public static final class drawable{
		public static final int icon = 0x7f020035;
	}
	public static final class string{
        public static final int SDCardBadRemoval = 0x7f060004;
        public static final int SDCardChecking = 0x7f060005;
        public static final int SDCardMounted = 0x7f060000;
        public static final int SDCardNOFS = 0x7f060006;
        public static final int SDCardReadOnly = 0x7f060001;
        public static final int SDCardRemoved = 0x7f060002;
        public static final int SDCardShared = 0x7f060003;
        public static final int SDCardUnMountable = 0x7f060007;
        public static final int SDCardUnMounted = 0x7f060008;
        public static final int SDCardUnknownError = 0x7f060009;
	}

}
