/*
 * Plays frame sequences stored in a SceneLayer: start picks a sequence, start frame and playback
 * mode, update spends elapsed time stepping the frame counter, and draw renders the current cell
 * through the layer. All state sits in one int array, indexed by the ANIMATION_* constants, which
 * is also kept in object slot 0. Slot 1 holds the layer that every sequence lookup goes through.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends ObjectBuffer {

	private static final int OBJLAYERDATA = 0; // state array
	private static final int OBJMAP = 1; // SceneLayer
	public static final int ANIMATION_CELL = 1; // cell drawn for the current frame
	public static final int ANIMATION_SEQUENCE_CHANGE_MODE = 2;
	public static final int ANIMATION_SEQUENCE_NEXT_MODE = 3; // mode of the following sequence
	public static final int ANIMATION_ID = 4;
	public static final int ANIMATION_NEXT_ID = 5; // sequence started at the end (-1 - none)
	public static final int ANIMATION_FRAME_CYCLE = 6;
	public static final int ANIMATION_NEXT_FRAME = 7; // start frame of the following sequence
	public static final int ANIMATION_TICK = 8;
	public static final int ANIMATION_DIRECTION = 9;
	public static final int ANIMATION_LOOP = 10; // (1-loop, 0-none)
	public static final int ANIMATION_LEN = 11;
	public static final int ANIMATION_DONE = 12;

	/**
	 * The modes work as follows: 0 plays once and stops on the last frame, 1 wraps to frame 0, and
	 * 2 bounces between both ends. Mode 3 runs backward once and stops on frame 0, and mode 4 runs
	 * backward and wraps to the last frame.
	 */
	private static final int SEQUENCE_NEXT_MODE_FORWARD = 0;
	private static final int SEQUENCE_NEXT_MODE_FORWARD_LOOP = 1;
	private static final int SEQUENCE_NEXT_MODE_BACK_AND_FORWARD = 2;
	private static final int SEQUENCE_NEXT_MODE_BACKWARD_REVERSE = 3;
	private static final int SEQUENCE_NEXT_MODE_FORWARD_REVERSE = 4;

	public Animation() {
	}

	/**
	 * With loop set, frame is taken as a sequence id, played from its frame 0 in wrapping mode.
	 * Without it, frame is a fixed cell and update never advances. ANIMATION_DONE ends as 1 either
	 * way, set after start has cleared it.
	 */
	public Animation(final SceneLayer map, int frame, boolean loop) {
		objects = new Object[2];
		ints = new int[13];
		objects[OBJLAYERDATA] = ints;
		if (map != null)
			objects[OBJMAP] = map;

		ints[ANIMATION_LOOP] = loop ? 1 : 0;
		ints[ANIMATION_LEN] = 1;
		if (loop) {
			start(frame, SEQUENCE_NEXT_MODE_FORWARD_LOOP, 0, true);
		} else {
			ints[ANIMATION_ID] = -1;
			ints[ANIMATION_CELL] = frame;
		}
		ints[ANIMATION_DONE] = 1;
	}

	public final SceneLayer getMap() {
		return (SceneLayer) objects[OBJMAP];
	}

	/**
	 * Negative ids are ignored. The start frame is reduced modulo the sequence length, so frame 7
	 * of a 5-frame sequence starts at 2. Any queued next sequence is dropped, the tick gets the
	 * frame's field 1 delay, and the direction follows the mode.
	 */
	public final void start(int sequenceId, int sequenceChangeMode, int toFrame,
			boolean clear) {
		if (sequenceId < 0)
			return;
		setDone(false);
		int max = getMap().getSequenceLength(sequenceId);
		toFrame %= max;
		ints[ANIMATION_NEXT_ID] = -1;
		ints[ANIMATION_ID] = sequenceId;
		ints[ANIMATION_FRAME_CYCLE] = toFrame;
		ints[ANIMATION_TICK] = getMap().getSequenceValue(ints[ANIMATION_ID], toFrame, 1);
		ints[ANIMATION_SEQUENCE_CHANGE_MODE] = sequenceChangeMode;
		switch (sequenceChangeMode) {
		case SEQUENCE_NEXT_MODE_FORWARD:
		case SEQUENCE_NEXT_MODE_FORWARD_LOOP:
		case SEQUENCE_NEXT_MODE_BACK_AND_FORWARD:
			ints[ANIMATION_DIRECTION] = 1;
			break;
		case SEQUENCE_NEXT_MODE_FORWARD_REVERSE:
		case SEQUENCE_NEXT_MODE_BACKWARD_REVERSE:
			ints[ANIMATION_DIRECTION] = -1;
			break;
		default:
			// An unknown mode steps by 0, so update stays on one frame and reports an end at every
			// elapsed delay.
			ints[ANIMATION_DIRECTION] = 0; // for ignoring
		}
		// cell of the current frame
		this.ints[ANIMATION_CELL] = getMap().getSequenceValue(ints[ANIMATION_ID], toFrame, 0);
	}

	/**
	 * Returns true only when the last step made in this call hit an end. ended is reset before
	 * each step. An animation built without loop returns false at once.
	 */
	public final boolean update(final int dt) {
		boolean ended = false;
		if (ints[ANIMATION_LOOP] == 0)
			return ended;

		int max = getMap().getSequenceLength(ints[ANIMATION_ID]);

		int counter = ints[ANIMATION_FRAME_CYCLE];
		// a frame without delay is static
		while (getMap().getSequenceValue(ints[ANIMATION_ID], counter, 1) != 0) {
			ints[ANIMATION_TICK] -= dt;
			if (ints[ANIMATION_TICK] > 0) {
				break;
			}
			counter += ints[ANIMATION_DIRECTION];

			ended = false;

			switch (ints[ANIMATION_SEQUENCE_CHANGE_MODE]) {
			case SEQUENCE_NEXT_MODE_FORWARD:
				if (counter >= max) {
					ended = true;
					counter = max - 1; // width
					setDone(true);
				}
				break;

			case SEQUENCE_NEXT_MODE_FORWARD_LOOP:
				if (counter >= max) {
					ended = true;
					counter = 0; // width
				}
				break;
			case SEQUENCE_NEXT_MODE_BACK_AND_FORWARD:
				if (counter <= 0) {
					counter = 0;
					ended = true;
					ints[ANIMATION_DIRECTION] = 1;
				} else if (counter >= max - 1) {
					ended = true;
					counter = max - 1;
					ints[ANIMATION_DIRECTION] = -1;
				}
				break;
			case SEQUENCE_NEXT_MODE_FORWARD_REVERSE:
				if (counter < 0) {
					counter = max - 1; // width
					ended = true;
				}
				break;
			case SEQUENCE_NEXT_MODE_BACKWARD_REVERSE:
				if (counter < 0) {
					counter = 0;
					ended = true;
					setDone(true);
				}
				break;
			default: // step by step
				ended = true;
				break;
			}

			// The new frame's delay is added to what is left of the tick, which is zero or
			// negative, so an overshoot shortens it: tick -2 with delay 5 gives 3.
			ints[ANIMATION_TICK] = getMap().getSequenceValue(ints[ANIMATION_ID], counter, 1) + ints[ANIMATION_TICK];

			// A queued sequence is started and the method returns at once; start has already
			// written the frame and cell.
			if (ended && ints[ANIMATION_NEXT_ID] != -1) {
				start(ints[ANIMATION_NEXT_ID], ints[ANIMATION_SEQUENCE_NEXT_MODE], ints[ANIMATION_NEXT_FRAME],
						true); // reccurent
				return ended;
			}
		}

		ints[ANIMATION_FRAME_CYCLE] = counter; // next frame to display
		ints[ANIMATION_CELL] = getMap().getSequenceValue(ints[ANIMATION_ID], counter, 0);
		return ended;
	}

	private final void setDone(boolean done) {
		ints[ANIMATION_DONE] = done ? 1 : 0;
	}

	/**
	 * Draws the cell set by the last start or update; -1 makes drawCell draw that cell as itself.
	 */
	public final void draw(Graphics g, int x, int y, int flip, int alpha) {
		getMap().drawCell(g, ints[ANIMATION_CELL], -1, x, y, flip, alpha);
	}

}
