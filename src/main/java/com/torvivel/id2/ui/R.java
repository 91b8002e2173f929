package com.torvivel.id2.ui;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int aborrecord=0x7f020000;
        public static final int abortprocessingbuttonnormal=0x7f020001;
        public static final int abortprocessingbuttonnormal0=0x7f020002;
        public static final int abortprocessingbuttonnormal1=0x7f020003;
        public static final int abortprocessingbuttonpressed=0x7f020004;
        public static final int abortproecessing=0x7f020005;
        public static final int abortrecordingbuttonnormal=0x7f020006;
        public static final int abortrecordingbuttonnormal0=0x7f020007;
        public static final int abortrecordingbuttonnormal1=0x7f020008;
        public static final int abortrecordingbuttonpressed=0x7f020009;
        public static final int abortrecordingbuttonpresssed=0x7f02000a;
        public static final int albumimage=0x7f02000b;
        public static final int idit_icon=0x7f02000c;
        public static final int lastresultitemnormal=0x7f02000d;
        public static final int lastresultitempressed=0x7f02000e;
        public static final int lastresults=0x7f02000f;
        public static final int lastresultsbuttondisabled=0x7f020010;
        public static final int lastresultsbuttonnormal=0x7f020011;
        public static final int lastresultsbuttonpressed=0x7f020012;
        public static final int lastresultsitem=0x7f020013;
        public static final int lastresultsitempressed=0x7f020014;
        public static final int listalbumimage=0x7f020015;
        public static final int listitem=0x7f020016;
        public static final int musicdnabuttondisabled=0x7f020017;
        public static final int musicdnabuttonnormal=0x7f020018;
        public static final int musicdnabuttonpressed=0x7f020019;
        public static final int process_animation=0x7f02001a;
        public static final int processing=0x7f02001b;
        public static final int processingframe0=0x7f02001c;
        public static final int processingframe1=0x7f02001d;
        public static final int processingframe2=0x7f02001e;
        public static final int processingframe3=0x7f02001f;
        public static final int processingframe4=0x7f020020;
        public static final int processingframe5=0x7f020021;
        public static final int progress_bar_red=0x7f020022;
        public static final int record_animation=0x7f020023;
        public static final int recording=0x7f020024;
        public static final int result=0x7f020025;
        public static final int start=0x7f020026;
        public static final int taphere=0x7f020027;
        public static final int tapherebuttonnormal=0x7f020028;
        public static final int tapherebuttonpressed=0x7f020029;
        public static final int tipsbuttondisabled=0x7f02002a;
        public static final int tipsbuttonnormal=0x7f02002b;
        public static final int tipsbuttonpressed=0x7f02002c;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int detectionTips=0x7f050001;
    }
    public static final class color {
        public static final int redEnd=0x7f040000;
        public static final int redMid=0x7f040001;
        public static final int redStart=0x7f040002;
    }
    public static final class layout {
        public static final int first=0x7f030000;
        public static final int history=0x7f030001;
        public static final int historyrow=0x7f030002;
        public static final int second=0x7f030003;
        public static final int third=0x7f030004;
        public static final int tips=0x7f030005;
    }
    public static final class id {
        public static final int ImageView01=0x7f070003;
        public static final int ImageView02=0x7f070004;
        public static final int ImageView03=0x7f070005;
        public static final int ImageView04=0x7f07000c;
        public static final int MoodLabel=0x7f070013;
        public static final int MoodText=0x7f070014;
        public static final int PerceptualTempoLabel=0x7f070015;
        public static final int PerceptualTempoText=0x7f070016;
        public static final int PercussivenessLable=0x7f070018;
        public static final int PercussivenessText=0x7f070019;
        public static final int RelativeLayout01=0x7f070006;
        public static final int album=0x7f070011;
        public static final int artist=0x7f070010;
        public static final int bottomtext=0x7f070009;
        public static final int buyButton=0x7f07001a;
        public static final int circularBar=0x7f07000d;
        public static final int cover=0x7f07000e;
        public static final int genreLabel=0x7f070012;
        public static final int genreText=0x7f070017;
        public static final int imageView1=0x7f070002;
        public static final int listalbumimage=0x7f070007;
        public static final int rowid=0x7f07000a;
        public static final int secondRL=0x7f07000b;
        public static final int textView1=0x7f070001;
        public static final int textView2=0x7f07001b;
        public static final int title=0x7f07000f;
        public static final int toptext=0x7f070008;
        public static final int widget40=0x7f070000;
    }
    public static final class style {
        public static final int Theme_noBackground=0x7f060000;
    }
}
