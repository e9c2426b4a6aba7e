package unnamed;

/**
 * The scene tables of SceneData and the pages of the awards tutorial:
 * per page the rows {name, 0, 0, 0, text or -1, text or -1}, whose
 * texts take the name as $0.
 **/
public abstract class StateTables extends PlainPanel {
    /**
     * Six pages of one row each, every row sharing its last text.
     */
    public static final int[][][] stages = {{{188, 0, 0, 0, 180, 187}}, {{189, 0, 0, 0, 181, 187}}, {{190, 0, 0, 0, 182, 187}}, {{191, 0, 0, 0, 183, 187}}, {{192, 0, 0, 0, 184, 187}}, {{193, 0, 0, 0, 185, 187}}};
}
