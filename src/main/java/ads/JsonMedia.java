package ads;

import java.util.regex.Pattern;

public final class JsonMedia {
    public static final pg.u_2 jsonMediaType;

    static {
        Pattern pattern = pg.u_2.d;
        // Parsed once when the class loads and shared by every user of jsonMediaType.
        jsonMediaType = pg.u_2.a_2.a("application/json; charset=utf-8");
    }
}
