/** Texts and screen figures shared by the game's screens. */
final class TextResources {

	static final int screenHeight = 320;

	/** The help pages: lines split on '|', wrapped to the panel; the text ends with '|'. */
	static String helpText = "=HELP=|Goal:|Swap two neighbouring boxes to line up three or more of one colour. "
			+ "Each line cleared counts toward the stage goal; reach it before the clock runs out.|"
			+ "Keys:|Arrows or 2/4/6/8 move the cursor.|Fire or 5 picks a box, then an arrow swaps it.|"
			+ "# uses an item bought in the shop.|Left soft key pauses the game.|";

	static String[] moreGamesLines = {
		"More games are waiting", "on our web site."
	};
}
