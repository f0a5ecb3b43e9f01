package org.bukkit;

// Stand-in for Bukkit's ChatColor: the colours the plug-in uses, and the translation of & codes.
public enum ChatColor {
	/**
	 * Only five of Bukkit's colours.
	 */
	GRAY('7'), AQUA('b'), RED('c'), GREEN('a'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altColorChar && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
				chars[i] = '§';
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}
}
