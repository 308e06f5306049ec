package com.landazo.soundmachinelite;

public final class R {
	public static final class attr {
		public static final int backgroundColor = 0x7f010000;
		public static final int primaryTextColor = 0x7f010001;
		public static final int secondaryTextColor = 0x7f010002;
		public static final int keywords = 0x7f010003;
		public static final int refreshInterval = 0x7f010004;
	}

	public static final class drawable {
		public static final int airplane = 0x7f020000;
		public static final int airplane_small = 0x7f020001;
		public static final int applause = 0x7f020002;
		public static final int applause_small = 0x7f020003;
		public static final int blank_favorite_small = 0x7f020004;
		public static final int chimes = 0x7f020005;
		public static final int chimes_small = 0x7f020006;
		public static final int cricket = 0x7f020007;
		public static final int cricket_small = 0x7f020008;
		public static final int fan = 0x7f020009;
		public static final int fan_small = 0x7f02000a;
		public static final int favorite_background = 0x7f02000b;
		public static final int fire = 0x7f02000c;
		public static final int fire_small = 0x7f02000d;
		public static final int frog = 0x7f02000e;
		public static final int frog_small = 0x7f02000f;
		public static final int heavy_rain = 0x7f020010;
		public static final int heavy_rain_small = 0x7f020011;
		public static final int icon = 0x7f020012;
		public static final int inappad = 0x7f020013;
		public static final int lapping_waves = 0x7f020014;
		public static final int lapping_waves_small = 0x7f020015;
		public static final int light_rain = 0x7f020016;
		public static final int light_rain_small = 0x7f020017;
		public static final int ocean_waves = 0x7f020018;
		public static final int ocean_waves_small = 0x7f020019;
		public static final int rainforest = 0x7f02001a;
		public static final int rainforest_small = 0x7f02001b;
		public static final int seashore = 0x7f02001c;
		public static final int seashore_small = 0x7f02001d;
		public static final int star_off = 0x7f02001e;
		public static final int star_on = 0x7f02001f;
		public static final int stat_media_play = 0x7f020020;
		public static final int static_small = 0x7f020021;
		public static final int staticy = 0x7f020022;
		public static final int stream = 0x7f020023;
		public static final int stream_small = 0x7f020024;
		public static final int temp = 0x7f020025;
		public static final int temp_small = 0x7f020026;
		public static final int thunder = 0x7f020027;
		public static final int thunder_small = 0x7f020028;
		public static final int traffic = 0x7f020029;
		public static final int traffic_small = 0x7f02002a;
		public static final int vacuum = 0x7f02002b;
		public static final int vacuum_small = 0x7f02002c;
		public static final int waterfall = 0x7f02002d;
		public static final int waterfall_small = 0x7f02002e;
		public static final int whale = 0x7f02002f;
		public static final int whale_small = 0x7f020030;
		public static final int wind = 0x7f020031;
		public static final int wind_small = 0x7f020032;
	}

	public static final class id {
		public static final int ad = 0x7f060003;
		public static final int favorite = 0x7f060000;
		public static final int favoriteImage = 0x7f060001;
		public static final int gallery = 0x7f060004;
		public static final int mainviewgroup = 0x7f060002;
		public static final int pickTime = 0x7f060005;
	}

	public static final class layout {
		public static final int gallery_image = 0x7f030000;
		public static final int main = 0x7f030001;
	}

	public static final class raw {
		public static final int airplane = 0x7f040000;
		public static final int airplane2 = 0x7f040001;
		public static final int applause = 0x7f040002;
		public static final int applause2 = 0x7f040003;
		public static final int chimes = 0x7f040004;
		public static final int chimes2 = 0x7f040005;
		public static final int crickets = 0x7f040006;
		public static final int fan = 0x7f040007;
		public static final int fire = 0x7f040008;
		public static final int frog = 0x7f040009;
		public static final int frog2 = 0x7f04000a;
		public static final int heavy_rain = 0x7f04000b;
		public static final int heavy_rain2 = 0x7f04000c;
		public static final int lapping = 0x7f04000d;
		public static final int lapping2 = 0x7f04000e;
		public static final int light_rain = 0x7f04000f;
		public static final int light_rain2 = 0x7f040010;
		public static final int ocean_waves = 0x7f040011;
		public static final int ocean_waves2 = 0x7f040012;
		public static final int rainforest = 0x7f040013;
		public static final int rainforest2 = 0x7f040014;
		public static final int seashore = 0x7f040015;
		public static final int seashore2 = 0x7f040016;
		public static final int static_tv = 0x7f040017;
		public static final int stream = 0x7f040018;
		public static final int thunder = 0x7f040019;
		public static final int thunder2 = 0x7f04001a;
		public static final int traffic = 0x7f04001b;
		public static final int traffic2 = 0x7f04001c;
		public static final int vacuum = 0x7f04001d;
		public static final int waterfall = 0x7f04001e;
		public static final int whale = 0x7f04001f;
		public static final int whale2 = 0x7f040020;
		public static final int wind = 0x7f040021;
		public static final int wind2 = 0x7f040022;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int cancel = 0x7f050002;
		public static final int ok = 0x7f050001;
	}

	public static final class styleable {
		public static final int[] com_admob_android_ads_AdView = {
				0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int com_admob_android_ads_AdView_backgroundColor = 0;
		public static final int com_admob_android_ads_AdView_keywords = 3;
		public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
		public static final int com_admob_android_ads_AdView_refreshInterval = 4;
		public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
	}
}
