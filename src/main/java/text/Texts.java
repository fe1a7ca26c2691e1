package text;

/** The string joins that the tasks build their messages with. */
public final class Texts {
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatPair(String a, String b) {
        return a + b;
    }

    public static String concatCount(int n, String prefix) {
        return prefix + n;
    }

    public static String orDefault(String value, String suffix) {
        return (value == null ? "" : value) + suffix;
    }
}
