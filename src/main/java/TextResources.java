/** Texts and screen figures shared by the game's screens. */
final class TextResources {

	/**
	 * The test host runs the device at 240 by 320 pixels.
	 */
	static final int screenHeight = 320;

	/** The help pages: lines split on '|', wrapped to the panel; the text ends with '|'. */
	static String helpText = "=游戏帮助=|目标:|交换相邻的两个方块,让三个或更多同色方块连成一线,它们就会消除。"
			+ "在时间用完前达到关卡目标即可过关。|按键:|方向键或2、4、6、8移动光标。|"
			+ "确定键或5选中方块,再按方向键与相邻方块交换。|#键使用道具,每关两次。|左软键暂停游戏。|";

	static String[] moreGamesLines = {
		"更多精彩游戏", "尽在我们的网站"
	};
}
