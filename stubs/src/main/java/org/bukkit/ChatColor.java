package org.bukkit;

/* Stand-in for the Bukkit server API: the chat colours the plug-in uses, as section-sign codes. */
public enum ChatColor {
    AQUA('b'), DARK_GRAY('8'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e');

    private final String code;

    ChatColor(char code) {
        this.code = "\u00A7" + code;
    }

    @Override
    public String toString() { return code; }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("\u00A7[0-9a-fk-or]", "");
    }
}
