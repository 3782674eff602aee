/*
 * Maps each named icon to a one-character string holding a code point of the icon font that
 * IconTextView.loadTypeface loads. Views set the glyph field as text on a TextView that uses that
 * typeface. A glyph draws as the intended picture only in such a view, and the constant's name is
 * what callers pass around.
 */
package app.icons;

public enum Icon {

    /**
     * Empty maps to 0, so its glyph is a one-character string holding the NUL char rather than an
     * empty string, and text set from it still has length one.
     */
    Empty                    (0),
    /**
     * The values are UTF-16 code units. All the listed ones lie between 0xe800 and 0xf2b2, inside
     * the Unicode Private Use Area, so ordinary fonts have no standard picture for them.
     */
    Music               (0xe800),   Search              (0xe801),
    Cancel              (0xe802),   Heart               (0xe803),
    HeartEmpty          (0xe804),   Star                (0xe805),
    StarEmpty           (0xe806),   Table               (0xe807),
    List                (0xe808),   Check               (0xe809),
    Plus                (0xe80a),   Minus               (0xe80b),
    Home                (0xe80c),   Lock                (0xe80d),
    Unlock              (0xe80e),   Pin                 (0xe80f),
    Bookmark            (0xe810),   Like                (0xe811),
    Unlike              (0xe812),   Pencil              (0xe813),
    Edit                (0xe814),   Bell                (0xe815),
    Attention           (0xe816),   TrashEmpty          (0xe817),
    Settings            (0xe818),   MarketBasket        (0xe819),
    VolumeDown          (0xe81a),   VolumeUp            (0xe81b),
    OpenDown            (0xe81c),   OpenLeft            (0xe81d),
    OpenRight           (0xe81e),   OpenUp              (0xe81f),
    Forward             (0xe820),   ClockwiseTurn       (0xe821),
    AnticlockwiseTurn   (0xe822),   Refresh             (0xe823),
    Award               (0xe824),   Scissors            (0xe825),
    Book                (0xe826),   CheckBoxChecked     (0xe827),
    ChartBar            (0xe828),   Save                (0xe829),
    Mail                (0xe82a),   Clock               (0xe82b),
    Play                (0xe82c),   Stop                (0xe82d),
    Pause               (0xe82e),   Gauge               (0xe82f),
    CancelSmall         (0xe830),   ArrowDown           (0xe831),
    ArrowLeft           (0xe832),   ArrowRight          (0xe833),
    ArrowUp             (0xe834),   DirDown             (0xe835),
    DirUp               (0xe836),   DirLeft             (0xe837),
    DirRight            (0xe838),   
    Switch              (0xe83a),   StretchOut          (0xe83b),
    StretchIn           (0xe83c),   ZoomIn              (0xe83d),
    ZoomOut             (0xe83e),   Flight              (0xe83f),
    Remove              (0xe840),   LogOut              (0xe841),
    Globe               (0xe842),   Dot1                (0xe843),
    Crown               (0xe844),   Dot2                (0xe845),
    Dot3                (0xe846),   VolumeOff           (0xe847),
    /**
     * From here the values continue in a second block starting at 0xf02e. Placing two constants
     * per line is layout only; values() and ordinal() follow declaration order.
     */
    Download            (0xf02e),   CheckBoxEmpty       (0xf096),
    BookmarkEmpty       (0xf097),   Filter              (0xf0b0),
    Copy                (0xf0c5),   MenuBold            (0xf0c9),
    ListBullet          (0xf0ca),   ListNumbered        (0xf0cb),
    Sort                (0xf0dc),   CommentEmpty        (0xf0e5),
    ChatEmpty           (0xf0e6),   Paste               (0xf0ea),
    Lightbulb           (0xf0eb),   DownloadCloud       (0xf0ed),
    UploadCloud         (0xf0ee),   CircleEmpty         (0xf10c),
    Circle              (0xf111),   Backward            (0xf112),
    FaceSmile           (0xf118),   FaceFrown           (0xf119),
    FaceMeh             (0xf11a),   QuestionMark        (0xf128),
    Info                (0xf129),   Exclamation         (0xf12a),
    Puzzle              (0xf12e),   Microphone          (0xf130),
    MicMute             (0xf131),   Rocket              (0xf135),
    ThreePointsHori     (0xf141),   ThreePointsVert     (0xf142),
    SortAZ              (0xf15d),   Sort91              (0xf163),
    SpiceFlight         (0xf197),   Youtube             (0xf167),
    Apple               (0xf179),   Android             (0xf17b),
    CircleInDot         (0xf192),   GraduationCap       (0xf19d),
    Translate           (0xf1ab),   Cube                (0xf1b2),
    Cubes               (0xf1b3),   Database            (0xf1c0),
    PaperFlight         (0xf1d8),   History             (0xf1da),
    Sliders             (0xf1de),   Share               (0xf1e0),
    Bomb                (0xf1e2),   TrashBold           (0xf1f8),
    ChartArea           (0xf1fe),   ChartPie            (0xf200),
    ChartLine           (0xf201),   ToggleOff           (0xf204),
    ToggleOn            (0xf205),   Themeisle           (0xf2b2);

    /**
     * Computed once per constant when the enum class initializes, so every read returns the same
     * String instance for that constant.
     */
    public final String glyph;

    Icon(int value) {
        // The cast keeps only the low 16 bits, so a value above 0xFFFF would wrap silently into a
        // different char. Every listed value fits, which gives each constant exactly one char.
        this.glyph = String.valueOf((char) value);
    }
}
