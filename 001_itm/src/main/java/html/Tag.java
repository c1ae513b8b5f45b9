package html;

import java.util.Hashtable;

/**
 *	Class for representing an HTML tag.
 */

public class Tag {
	static Hashtable tagHashTable = new Hashtable(10);

        /** The human-readable name of the tag. */
	public String name;

	/** Set to true if the tag has an end tag, false otherwise. */
	public boolean hasEndTag;

	/** Set to true if the element breaks the flow of text, false otherwise. */
	public boolean breaks;

        /** A short identifier for this tag. */
	public short id;

	/** ID for an unknown (unregistered) tag. */
	public static final int UNKNOWN = 0;

        /**
         * Constructs a tag.
         *
         * @param n The human-readable name of the tag.
         * @param he Set to true if the tag has an end tag, false otherwise.
         * @param br Set to true if the element breaks the flow of text, 
         *           false otherwise.
         * @param i A short identifier for this tag.
         */
	public Tag(String n, boolean he, boolean br, int i) {
		tagHashTable.put(n, this);
		name = n;
		hasEndTag = he;
		breaks = br;
		id = (short) i;
	}

        /**
         * Constructs a tag.
         *
         * @param n The human-readable name of the tag.
         * @param he Set to true if the tag has an end tag, false otherwise.
         * @param i A short identifier for this tag.
         */
	public Tag(String n, boolean he, int i) {
		this(n, he, false, i);
	}

        /**
         * Constructs a tag.
         *
         * @param n The human-readable name of the tag.
         * @param i A short identifier for this tag.
         */
	public Tag(String n, int i) {
		this(n, false, i);
	}

        /**
         * Looks up the tag with the given name in the HTML table.
         *
         * @param tag The name of the tag to look up.
         * @return The {@link Tag} object, or a new, unknown tag {@link Tag} 
         *         inserted in the table if it is not known.
         */
	public static Tag lookup(String tag) {
		Tag t = (Tag) tagHashTable.get(tag);
		if (t == null) {
			t = new Tag(tag, UNKNOWN);
		}
		return t;
	}

	public static final int A = 1;
	public static final int ADDRESS = 2;
	public static final int APP = 3;
	public static final int APPLET = 4;
	public static final int B = 5;
	public static final int BASE = 6;
	public static final int BASEFONT = 7;
	public static final int BLINK = 8;
	public static final int BLOCKQUOTE = 9;
	public static final int BODY = 10;
	public static final int BR = 11;
	public static final int CAPTION = 12;
	public static final int CENTER = 13;
	public static final int CITE = 14;
	public static final int CODE = 15;
	public static final int COMMENT = 16;
	public static final int DD = 17;
	public static final int DFN = 18;
	public static final int DIR = 19;
	public static final int DL = 20;
	public static final int DT = 21;
	public static final int EM = 22;
	public static final int FONT = 70;
	public static final int FORM = 71;
	public static final int H1 = 23;
	public static final int H2 = 24;
	public static final int H3 = 25;
	public static final int H4 = 26;
	public static final int H5 = 27;
	public static final int H6 = 28;
	public static final int HEAD = 29;
	public static final int HR = 30;
	public static final int HTML = 31;
	public static final int I = 32;
	public static final int IMG = 33;
	public static final int INPUT = 34;
	public static final int ISINDEX = 35;
	public static final int KBD = 36;
	public static final int LI = 37;
	public static final int LINK = 38;
	public static final int LISTING = 39;
	public static final int MENU = 40;
	public static final int META = 41;
	public static final int NEXTID = 42;
	public static final int NOBR = 43;
	public static final int OL = 44;
	public static final int OPTION = 45;
	public static final int P = 46;
	public static final int PARAM = 47;
	public static final int PRE = 48;
	public static final int SAMP = 49;
	public static final int SELECT = 50;
	public static final int STRIKE = 51;
	public static final int STRONG = 52;
	public static final int TABLE = 53;
	public static final int TD = 54;
	public static final int TEXTAREA = 55;
	public static final int TH = 56;
	public static final int TITLE = 57;
	public static final int TR = 58;
	public static final int TT = 59;
	public static final int U = 60;
	public static final int UL = 61;
	public static final int VAR = 62;
	public static final int WBR = 63;
        public static final int SUB = 64;
        public static final int SUP = 65;
        public static final int SCRIPT = 66;
        public static final int DIV = 67;
        public static final int MAP = 68;
        public static final int AREA = 69;
        public static final int MAX_TAG_ID = 72;

	static {
		/* Text markup tags */
		new Tag("a", true,                       A);
		new Tag("address", true, true,           ADDRESS);
		new Tag("app", APP);
		new Tag("applet", true,                  APPLET);
		new Tag("b", true,                       B);
		new Tag("base", BASE);
		new Tag("basefont", BASEFONT);
		new Tag("blink", true,                   BLINK);
		new Tag("blockquote", true, true,        BLOCKQUOTE);
		new Tag("body", true, true,              BODY);
		new Tag("br", false, true,               BR);
		new Tag("caption", true, true,           CAPTION);
		new Tag("center", true,                  CENTER);
		new Tag("cite", true,                    CITE);
		new Tag("code", true,                    CODE);
		new Tag("<!comment>", false, true,       COMMENT);
		new Tag("dd", false, true,               DD);
		new Tag("dfn", true,                     DFN);
		new Tag("dir", true, true,               DIR);
		new Tag("dl", true, true,                DL);
		new Tag("dt", false, true,               DT);
		new Tag("em", true,                      EM);
		new Tag("font", true,                    FONT);
		new Tag("form", true,                    FORM);
		new Tag("h1", true, true,                H1);
		new Tag("h2", true, true,                H2);
		new Tag("h3", true, true,                H3);
		new Tag("h4", true, true,                H4);
		new Tag("h5", true, true,                H5);
		new Tag("h6", true, true,                H6);
		new Tag("head", true, true,              HEAD);
		new Tag("hr", false, true,               HR);
		new Tag("html", true, true,              HTML);
		new Tag("i", true,                       I);
		new Tag("img",                           IMG);
		new Tag("input",                         INPUT);
		new Tag("isindex",                       ISINDEX);
		new Tag("kbd", true,                     KBD);
		new Tag("li", false, true,               LI);
		new Tag("link",                          LINK);
		new Tag("listing", true, true,           LISTING);
		new Tag("menu", true, true,              MENU);
		new Tag("meta",                          META);
		new Tag("nextid",                        NEXTID);
		new Tag("nobr",                          NOBR);
		new Tag("ol", true, true,                OL);
		new Tag("option",                        OPTION);
		new Tag("p", false, true,                P);
		new Tag("param",                         PARAM);
		new Tag("pre", true, true,               PRE);
		new Tag("samp", true,                    SAMP);
		new Tag("select", true,	                 SELECT);
		new Tag("strike", true,                  STRIKE);
		new Tag("strong", true,                  STRONG);
		new Tag("table", true, true,             TABLE);
		new Tag("td", true,                      TD);
		new Tag("textarea", true,                TEXTAREA);
		new Tag("th", true,                      TH);
		new Tag("title", true, true,             TITLE);
		new Tag("tr", true,                      TR);
		new Tag("tt", true,                      TT);
		new Tag("u", true,                       U);
		new Tag("ul", true, true,                UL);
		new Tag("var", true,                     VAR);
		new Tag("wbr",                           WBR);
                new Tag("sup",                           SUP);
                new Tag("sub",                           SUB);
                new Tag("script", true, true,            SCRIPT);
                new Tag("div", true, true,               DIV);
                new Tag("map", true, true,               MAP);
                new Tag("area", true, true,              AREA);
	}
}
