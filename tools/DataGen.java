/*
 * Generates the game's binary data files and placeholder PNG sheets in one run. main builds the
 * twelve sprite Sheets first and writes each sheet's Effect record into frames.bin, which also
 * draws its PNG. It then writes each sheet's sprite record into sprite_n.bin, using n as the
 * effect id, and goes on to the UI, flyer, level and dialog files. A Sheet collects distinct Mods,
 * and a Mod's list position is the module index that frames and sprite records refer to. All
 * output is big-endian DataOutputStream data whose field order must match the readers exactly,
 * because one shifted field misreads everything after it.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game data into src/main/resources/bin/: sprite sheets (PNG + Effect records),
 * sprite_0..11.bin, frames.bin, uires_1.bin, uiform.bin, flyer.bin, level_0.bin and level_1.bin.
 * Placeholder art: plain solid shapes, one per module. Run from the project root:
 * java tools/DataGen.java
 */
public class DataGen {
	/**
	 * A relative path, so it is resolved against the working directory; main creates it when it is
	 * absent.
	 */
	static final File OUT = new File("src/main/resources/bin");
	/**
	 * Only writeEffect reads these codes: 0 to 3 pick their own drawing branches, and any other
	 * value, STAR included, draws the star polygon.
	 */
	static final int RECT = 0, OVAL = 1, RING = 2, CROSS = 3, STAR = 4;

	/** One module: a w x h shape of one colour (or a glyph when ch != 0). */
	record Mod(int w, int h, int rgb, int shape, char ch) {}

	/** One frame: module index, offset of its top-left, body box, head box, ticks, action frame. */
	record Frame(int mod, int x, int y, int[] body, int[] head, int dur, boolean act) {}

	/** A sheet: its modules (one PNG) and the animations of the sprite drawn from it. */
	static class Sheet {
		final String name;
		/**
		 * Order matters: a module's index here is both its left-to-right place in the PNG and the
		 * module number written into sprite records.
		 */
		final List<Mod> mods = new ArrayList<>();
		/**
		 * Each inner list is one animation; writeSprite flattens them in order, so cell numbers
		 * run on across animations.
		 */
		final List<List<Frame>> anims = new ArrayList<>();

		Sheet(String name) {
			this.name = name;
		}

		/**
		 * Mod is a record, so an equal shape, size, colour and glyph reuses the earlier module and
		 * returns its index. This is why the crosshair sheet ends with three modules and not four.
		 */
		int mod(Mod m) {
			if (!mods.contains(m))
				mods.add(m);
			return mods.indexOf(m);
		}

		/** A frame of a w x h shape centred on the point; both boxes cover it. */
		Frame centred(int w, int h, int rgb, int shape, int dur, boolean act) {
			// Boxes are left, top, right, bottom around the point. Splitting as w/2 and w - w/2
			// keeps odd sizes whole: w = 25 gives -12 and 13.
			int[] box = { -w / 2, -h / 2, w - w / 2, h - h / 2 };
			return new Frame(mod(new Mod(w, h, rgb, shape, (char) 0)), -w / 2, -h / 2, box, box, dur, act);
		}

		/** A frame of a w x h rectangle standing on the point; head = top hh rows, half as wide. */
		Frame standing(int w, int h, int rgb, int hh, int dur, boolean act) {
			// The point is the foot, at the bottom centre. For 40 x 100 with hh = 22, body is
			// {-20,-100,20,0} and head is {-10,-100,10,-78}.
			int[] body = { -w / 2, -h, w - w / 2, 0 };
			int[] head = { -w / 4, -h, w / 4, -h + hh };
			return new Frame(mod(new Mod(w, h, rgb, RECT, (char) 0)), -w / 2, -h, body, head, dur, act);
		}

		Sheet anim(Frame... frames) {
			// List.of makes an unmodifiable copy and rejects null frames.
			anims.add(List.of(frames));
			return this;
		}
	}

	public static void main(String[] args) throws IOException {
		// A failed mkdirs is not checked; the first open then throws FileNotFoundException.
		OUT.mkdirs();
		Sheet[] sheets = sprites();
		try (DataOutputStream d = open("frames.bin")) {
			// Sheets are written in array order, so the nth Effect record in frames.bin matches
			// effect id n used by sprite_n.bin.
			d.writeShort(sheets.length);
			for (Sheet sh : sheets)
				writeEffect(d, sh);
		}
		for (int n = 0; n < sheets.length; n++)
			try (DataOutputStream d = open("sprite_" + n + ".bin")) {
				writeSprite(d, sheets[n], n);
			}
		writeUires();
		writeUiform();
		writeFlyer();
		// Plain images: buttons, the shell strip (Bullet), the hit and reload strips (Animation).
		Sheet btn = new Sheet("btn"), on = new Sheet("btn_on"), shell = new Sheet("zidan"), hit = new Sheet("hit"), reload = new Sheet("reload");
		btn.mod(new Mod(100, 30, 0x505860, RECT, (char) 0));
		on.mod(new Mod(100, 30, 0x906818, RECT, (char) 0));
		for (int k = 0; k < 3; k++) {
			shell.mod(new Mod(8, 4, shade(0xc8a040, -20 * k), RECT, (char) 0));
			hit.mod(new Mod(24, 24, shade(0xffc040, -25 * k), OVAL, (char) 0));
			reload.mod(new Mod(40, 10, shade(0x40c0ff, -25 * k), RECT, (char) 0));
		}
		// Only the PNGs are wanted from these sheets: their Effect records go to a discarding
		// stream, and since they have no animations no sprite file is written.
		for (Sheet sh : new Sheet[] { btn, on, shell, hit, reload })
			writeEffect(new DataOutputStream(OutputStream.nullOutputStream()), sh);
		// Level 0 has goal 10, music 1 and only the shooting actors; level 1 has goal 15, music 2,
		// the extra objects and one path track.
		writeLevel(0, 10, 1, false);
		writeLevel(1, 15, 2, true);
		writeDialogs();
	}

	static DataOutputStream open(String name) throws IOException {
		return new DataOutputStream(new FileOutputStream(new File(OUT, name)));
	}

	/** Colour c made lighter (k > 0) or darker (k < 0) by k percent. */
	static int shade(int c, int k) {
		// Each channel moves k percent toward 255 or toward 0. For example, shade(0x6b8e23, -15)
		// gives 107*85/100 = 90, 142 -> 120 and 35 -> 29, which is 0x5a781d. Channels stay within
		// 0..255 only for k from -100 to 100.
		int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
		if (k > 0)
			return (r + (255 - r) * k / 100) << 16 | (g + (255 - g) * k / 100) << 8 | (b + (255 - b) * k / 100);
		return (r * (100 + k) / 100) << 16 | (g * (100 + k) / 100) << 8 | (b * (100 + k) / 100);
	}

	static Sheet[] sprites() {
		int olive = 0x6b8e23, blue = 0x3060d0, purple = 0xa040c0, orange = 0xff8c00, yellow = 0xffd000, white = 0xffffff;
		// The array index becomes the effect id, the sprite file number and the PNG's sprN name.
		Sheet[] s = new Sheet[12];
		Sheet c = s[0] = new Sheet("spr0"); // crosshair: tiny boxes, red ring
		int[] tiny = { -1, -1, 1, 1 };
		// The third frame of the next animation repeats this Mod, so it shares module 0.
		c.anim(new Frame(c.mod(new Mod(24, 24, 0xff0000, RING, (char) 0)), -12, -12, tiny, tiny, 1, false));
		c.anim(new Frame(c.mod(new Mod(24, 24, 0xff6060, RING, (char) 0)), -12, -12, tiny, tiny, 1, false),
				new Frame(c.mod(new Mod(20, 20, 0xffff00, RING, (char) 0)), -10, -10, tiny, tiny, 1, true),
				new Frame(c.mod(new Mod(24, 24, 0xff0000, RING, (char) 0)), -12, -12, tiny, tiny, 1, false));
		Sheet dr = s[1] = new Sheet("spr1"); // drops: item sliding, resting, coin sliding, resting
		dr.anim(dr.centred(16, 16, 0x00c0c0, RECT, 1, false)).anim(dr.centred(16, 16, 0x008080, RECT, 1, false))
				.anim(dr.centred(16, 16, 0xffd700, OVAL, 1, false)).anim(dr.centred(16, 16, 0xb89b00, OVAL, 1, false));
		Sheet so = s[2] = new Sheet("spr2"); // soldier 40x100, head 20x22
		// Six animations; only the third frame... correction: only animations 3 and 4 carry an
		// action frame, the middle one of three.
		so.anim(so.standing(40, 100, olive, 22, 6, false), so.standing(40, 100, shade(olive, -15), 22, 6, false))
				.anim(so.standing(40, 100, 0x8a8a5a, 22, 4, false), so.standing(40, 100, 0x9a9a6a, 22, 4, false))
				.anim(so.standing(40, 100, shade(olive, 15), 22, 3, false), so.standing(40, 100, olive, 22, 3, false))
				.anim(so.standing(40, 100, olive, 22, 2, false), so.standing(40, 100, 0xc0c040, 22, 2, true), so.standing(40, 100, olive, 22, 2, false))
				.anim(so.standing(40, 100, olive, 22, 2, false), so.standing(40, 100, 0x40a040, 22, 2, true), so.standing(40, 100, olive, 22, 2, false))
				.anim(so.standing(40, 100, shade(olive, -30), 22, 3, false), so.standing(40, 100, shade(olive, -50), 22, 3, false),
						so.standing(40, 100, shade(olive, -70), 22, 3, false));
		Sheet cv = s[3] = new Sheet("spr3"); // civilian 30x90
		cv.anim(cv.standing(30, 90, blue, 20, 6, false)).anim(cv.standing(30, 90, shade(blue, 20), 20, 3, false), cv.standing(30, 90, blue, 20, 3, false))
				.anim(cv.standing(30, 90, shade(blue, -30), 20, 3, false), cv.standing(30, 90, shade(blue, -50), 20, 3, false),
						cv.standing(30, 90, shade(blue, -70), 20, 3, false));
		Sheet sr = s[4] = new Sheet("spr4"); // supply runner 30x80
		sr.anim(sr.standing(30, 80, purple, 18, 3, false), sr.standing(30, 80, shade(purple, 20), 18, 3, false))
				.anim(sr.standing(30, 80, shade(purple, -30), 18, 3, false), sr.standing(30, 80, shade(purple, -50), 18, 3, false),
						sr.standing(30, 80, shade(purple, -70), 18, 3, false));
		// dialog box 114x46, placed where DialogBubble draws its text: (-57, -101) from the point
		Sheet db = s[5] = new Sheet("spr5");
		// One box for every opening frame, so the hit area stays full size while the art grows.
		// Its centre line is y = -78.
		int[] box = { -57, -101, 57, -55 };
		List<Frame> open = new ArrayList<>();
		for (int k = 1; k <= 3; k++) {
			// The box grows in thirds: k = 1 gives 38 x 15 at offset (-19, -85), and k = 3 gives
			// the full 114 x 46.
			int w = 114 * k / 3, h = 46 * k / 3;
			open.add(new Frame(db.mod(new Mod(w, h, 0xf0f0e0, RECT, (char) 0)), -w / 2, -78 - h / 2, box, box, 1, false));
		}
		// Animation 1 is the opened box alone; it reuses the same Frame, so it adds no module.
		db.anim(open.toArray(new Frame[0])).anim(open.get(2));
		Sheet mv = s[6] = new Sheet("spr6"); // scripted mover
		mv.anim(mv.centred(24, 24, 0x00a0a0, OVAL, 3, false), mv.centred(24, 24, 0x00d0d0, OVAL, 3, false)).anim(mv.centred(24, 24, 0x00a0a0, OVAL, 1, false));
		Sheet cr = s[7] = new Sheet("spr7"); // crate 80x60, head box = body box
		int[] crate = { -40, -60, 40, 0 };
		cr.anim(new Frame(cr.mod(new Mod(80, 60, 0x8b5a2b, RECT, (char) 0)), -40, -60, crate, crate, 1, false));
		Sheet fx = s[8] = new Sheet("spr8"); // grenades, blasts, sparks
		fx.anim(fx.centred(10, 10, 0x2f4f2f, OVAL, 2, false), fx.centred(10, 10, 0x4f6f4f, OVAL, 2, false))
				.anim(fx.centred(60, 60, 0xffff60, OVAL, 2, false), fx.centred(60, 60, yellow, OVAL, 2, true), fx.centred(60, 60, 0xffa000, OVAL, 2, false),
						fx.centred(60, 60, 0xc06000, OVAL, 2, false))
				.anim(fx.centred(60, 60, white, OVAL, 2, false), fx.centred(60, 60, white, RECT, 2, true), fx.centred(60, 60, 0xd0d0d0, OVAL, 2, false),
						fx.centred(60, 60, 0xa0a0a0, OVAL, 2, false))
				.anim(fx.centred(12, 12, 0xffe040, OVAL, 1, false), fx.centred(12, 12, 0xff9000, OVAL, 1, false), fx.centred(12, 12, 0xc04000, OVAL, 1, false))
				.anim(fx.centred(16, 8, 0x907050, OVAL, 1, false), fx.centred(16, 8, 0x705030, OVAL, 1, false), fx.centred(16, 8, 0x503010, OVAL, 1, false))
				.anim(fx.centred(12, 12, 0xc0e0ff, OVAL, 1, false), fx.centred(12, 12, 0x80b0ff, OVAL, 1, false), fx.centred(12, 12, 0x4070c0, OVAL, 1, false));
		Sheet rk = s[9] = new Sheet("spr9"); // rocket
		rk.anim(rk.centred(16, 16, 0x606060, RECT, 2, false), rk.centred(16, 16, 0xa03030, RECT, 2, false)).anim(rk.centred(16, 16, 0x606060, RECT, 1, false))
				.anim(rk.centred(60, 60, 0xffe060, OVAL, 2, false), rk.centred(60, 60, orange, OVAL, 2, true), rk.centred(60, 60, 0xd05000, OVAL, 2, false),
						rk.centred(60, 60, 0x803000, OVAL, 2, false));
		Sheet pk = s[10] = new Sheet("spr10"); // pickups: anim index = pickup type
		// Each row holds a colour and a shape code; every pickup gets two 4-tick frames, the
		// second 40 percent lighter.
		int[][] pick = { { 0x40d040, RECT }, { 0xffd700, RECT }, { 0x206020, OVAL }, { 0xe02020, CROSS }, { 0x808890, RECT },
				{ 0x40a0ff, OVAL }, { 0xc8a040, RECT } };
		for (int[] p : pick)
			pk.anim(pk.centred(20, 20, p[0], p[1], 4, false), pk.centred(20, 20, shade(p[0], 40), p[1], 4, false));
		Sheet rn = s[11] = new Sheet("spr11"); // runner 30x80
		rn.anim(rn.standing(30, 80, orange, 18, 3, false), rn.standing(30, 80, shade(orange, 25), 18, 3, false)).anim(rn.standing(30, 80, orange, 18, 1, false))
				.anim(rn.standing(30, 80, shade(orange, -30), 18, 3, false), rn.standing(30, 80, shade(orange, -50), 18, 3, true),
						rn.standing(30, 80, shade(orange, -70), 18, 3, false));
		return s;
	}

	/** Writes the sheet's PNG (modules side by side, 1 px apart) and its Effect record. */
	static void writeEffect(DataOutputStream d, Sheet sh) throws IOException {
		// h starts at 1 and w at 0, so a sheet needs at least one module before the BufferedImage
		// constructor will accept the width. A single 100-wide module gives a 101 x 30 image.
		int w = 0, h = 1;
		for (Mod m : sh.mods) {
			w += m.w() + 1;
			h = Math.max(h, m.h());
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// With antialiasing off, every pixel is either the module's one colour or transparent.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 10));
		// Record layout: the sheet name, the module count, then x, y, w and h as shorts for each
		// module.
		d.writeUTF(sh.name);
		d.writeShort(sh.mods.size());
		int x = 0;
		for (Mod m : sh.mods) {
			g.setColor(new Color(m.rgb()));
			// The clip holds the glyph and the ring stroke inside the module's own cell, so
			// nothing bleeds into the 1 px gap or the next module.
			g.setClip(x, 0, m.w(), m.h());
			if (m.ch() != 0)
				g.drawString(String.valueOf(m.ch()), x, 8);
			else if (m.shape() == RECT)
				g.fillRect(x, 0, m.w(), m.h());
			else if (m.shape() == OVAL)
				g.fillOval(x, 0, m.w(), m.h());
			else if (m.shape() == RING) {
				g.setStroke(new BasicStroke(3));
				// A 3 px stroke reaches 1.5 px to each side of the path, so the oval is inset by 1
				// and shrunk by 3 to stay inside the cell.
				g.drawOval(x + 1, 1, m.w() - 3, m.h() - 3);
			} else if (m.shape() == CROSS) {
				// The bars fill the middle third: w = 16 gives a bar from 5 to 11, 6 wide.
				g.fillRect(x + m.w() / 3, 0, m.w() - m.w() / 3 * 2, m.h());
				g.fillRect(x, m.h() / 3, m.w(), m.h() - m.h() / 3 * 2);
			} else {
				// Ten points alternate between radius 0.5w and 0.2w, 36 degrees apart, starting
				// straight up.
				int[] px = new int[10], py = new int[10];
				for (int k = 0; k < 10; k++) {
					double r = (k % 2 == 0 ? 0.5 : 0.2) * m.w(), t = Math.PI * k / 5 - Math.PI / 2;
					px[k] = x + m.w() / 2 + (int) Math.round(r * Math.cos(t));
					py[k] = m.h() / 2 + (int) Math.round(r * Math.sin(t));
				}
				g.fillPolygon(px, py, 10);
			}
			d.writeShort(x);
			// y is always 0 because all modules sit in one row.
			d.writeShort(0);
			d.writeShort(m.w());
			d.writeShort(m.h());
			// The 1 px step must match the width summed above.
			x += m.w() + 1;
		}
		g.dispose();
		// The file is named after the sheet, so two sheets with the same name would overwrite each
		// other's PNG.
		ImageIO.write(img, "png", new File(OUT, sh.name + ".png"));
	}

	/** Writes a sprite in Sprite.load's order: one slot (effect id), one cell per frame. */
	static void writeSprite(DataOutputStream d, Sheet sh, int effectId) throws IOException {
		List<Frame> frames = new ArrayList<>();
		for (List<Frame> a : sh.anims)
			frames.addAll(a);
		List<String> boxA = new ArrayList<>(), boxB = new ArrayList<>();
		List<int[]> sheetA = new ArrayList<>(), sheetB = new ArrayList<>();
		d.writeShort(1); // count
		d.writeShort(effectId); // spriteIds
		d.writeShort(0); // primaryLinks[0]
		d.writeByte(0); // secondaryLinks[0]
		d.writeShort(sh.mods.size());
		// Each module reference packs the effect id in the high 16 bits and the module index in
		// the low ones, so effect 2, module 3 gives 0x20003.
		for (int m = 0; m < sh.mods.size(); m++)
			d.writeInt(effectId << 16 | m);
		d.writeShort(frames.size()); // cellCount
		for (Frame f : frames) {
			// Box indices are written as single bytes, so only 256 distinct boxes of each kind
			// keep their own index.
			d.writeByte(index(boxA, sheetA, f.body()));
			d.writeByte(index(boxB, sheetB, f.head()));
		}
		for (Frame f : frames)
			d.writeByte(1); // cellLengths
		// Every cell has length 1, so the starts run 0..n, with n + 1 values ending the last cell.
		for (int c = 0; c <= frames.size(); c++)
			d.writeShort(c); // cellStarts
		d.writeShort(frames.size()); // entryCount
		for (Frame f : frames) // transform (bits 28-30) in the game's codes (GameUtil.flipTable): 0, as drawn
			d.writeInt(f.mod() << 18 | (f.x() & 511) << 9 | (f.y() & 511));
		d.writeShort(sh.anims.size()); // partCount
		for (List<Frame> a : sh.anims)
			d.writeByte(0); // partIds
		for (List<Frame> a : sh.anims)
			d.writeByte(a.size()); // frameCounts
		int links = 0;
		// Each frame link takes two shorts, so offsets count in shorts. For the soldier's
		// animation sizes 2,2,2,3,3,3, the loop writes 0,4,8,12,18,24, then 30 and 15 follow.
		for (List<Frame> a : sh.anims) {
			d.writeShort(links * 2);
			links += a.size();
		}
		d.writeShort(links * 2);
		d.writeShort(links);
		int cell = 0;
		for (Frame f : frames) {
			// The cell goes in the low 10 bits and the ticks above them; cell 5 with 3 ticks
			// writes 3077. This needs fewer than 1024 cells.
			d.writeShort(cell++ | f.dur() << 10);
			// Only the action frame is enabled (layer 1, alpha bit 1), so its event runs once a loop.
			d.writeShort(f.act() ? 0x1001 : 0);
		}
		// Both box tables follow: first their counts, then four shorts per box in left, top,
		// right, bottom order.
		d.writeShort(sheetA.size());
		d.writeShort(sheetB.size());
		for (int[] b : sheetA)
			for (int v : b)
				d.writeShort(v);
		for (int[] b : sheetB)
			for (int v : b)
				d.writeShort(v);
		d.writeShort(0); // rectCount
	}

	/** Index of box in the sheet, added if new. */
	static int index(List<String> keys, List<int[]> sheet, int[] box) {
		// The key is the array's string form because int[] equality is identity, so equal boxes
		// built separately would otherwise never match.
		String k = java.util.Arrays.toString(box);
		if (!keys.contains(k)) {
			keys.add(k);
			sheet.add(box);
		}
		return keys.indexOf(k);
	}

	/** uires_1.bin: glyph sheet (4 colour sets x 17 glyphs) and icon sheet, then their sprites. */
	static void writeUires() throws IOException {
		Sheet gl = new Sheet("glyphs"), ic = new Sheet("icons");
		int[] glyphBox = { -3, -4, 3, 5 };
		// Glyph and colour both belong to the Mod, so the four sets give 68 distinct modules.
		// Within a set, the frame index is the character's position in the string.
		for (int colour : new int[] { 0xffffff, 0xffff00, 0xff2020, 0x20ff20 }) {
			List<Frame> set = new ArrayList<>();
			for (char ch : "0123456789+-%/:DU".toCharArray())
				set.add(new Frame(gl.mod(new Mod(6, 9, colour, RECT, ch)), -3, -4, glyphBox, glyphBox, 1, false));
			gl.anim(set.toArray(new Frame[0]));
		}
		ic.anim(ic.centred(16, 16, 0xe02020, CROSS, 1, false)).anim(ic.centred(16, 16, 0x909090, RECT, 1, false))
				.anim(ic.centred(16, 16, 0xc8a040, RECT, 1, false)).anim(ic.centred(16, 16, 0x206020, OVAL, 1, false))
				.anim(ic.centred(16, 16, 0xffd700, OVAL, 1, false)) // the rank stars are 8 wide: drawRankIcons sets them 9 apart
				.anim(ic.centred(8, 8, 0x706030, STAR, 1, false))
				.anim(ic.centred(8, 8, 0xffe040, STAR, 1, false));
		try (DataOutputStream d = open("uires_1.bin")) {
			// The effect ids 0 and 1 passed below refer to the two Effect records in this same
			// file.
			d.writeShort(2); // animCount
			d.writeShort(2); // effectCount
			writeEffect(d, gl);
			writeEffect(d, ic);
			writeSprite(d, gl, 0);
			writeSprite(d, ic, 1);
		}
	}

	/** uiform.bin: 11 rows of tiles, 15 shorts each. */
	static void writeUiform() throws IOException {
		List<List<int[]>> rows = new ArrayList<>();
		for (int r = 0; r < 11; r++)
			rows.add(new ArrayList<>());
		for (int c = 0; c < 6; c++) // HUD: health, armour, ammo, grenades, money, kills
			rows.get(0).add(tile(-1, 0, 2, 3, 5 + c * 79, 4, 70, 20));
		for (int r : new int[] { 1, 2, 3, 4, 5, 6, 8, 9 })
			rows.get(r).add(tile(-1, 0, -1, -1, 0, 0, 0, 0));
		// Row 7 opens with a blank tile, so glyph set s lands in column s + 1.
		rows.get(7).add(tile(-1, 0, -1, -1, 0, 0, 0, 0));
		for (int set = 0; set < 4; set++) // glyph sets for TileMap.drawEffect
			rows.get(7).add(tile(0, set, -1, -1, 0, 0, 6, 9));
		for (int c = 0; c < 8; c++) // cols 4..7: Player.frameTable
			rows.get(10).add(c < 4 ? tile(-1, 0, -1, -1, 0, 0, 0, 0) : tile(-1, 0, -1, -1, (c - 4) * 16, 0, 16, 16));
		try (DataOutputStream d = open("uiform.bin")) {
			d.writeShort(rows.size());
			for (int r = 0; r < rows.size(); r++) {
				d.writeShort(rows.get(r).size());
				for (int c = 0; c < rows.get(r).size(); c++) {
					int[] t = rows.get(r).get(c);
					// The id is set here rather than in tile(); row 7, column 3 becomes 703. This
					// stays unique only while rows have fewer than 100 tiles.
					t[0] = r * 100 + c;
					d.writeShort(t.length);
					for (int v : t)
						d.writeShort(v);
				}
			}
		}
	}

	static int[] tile(int anim, int frame, int fill, int border, int x, int y, int w, int h) {
		// Always 15 shorts: anim and frame at 2 and 3, fill and border at 5 and 6, x, y, w and h
		// at 9 to 12. Slot 0 is left for writeUiform's id.
		return new int[] { 0, 0, anim, frame, -1, fill, border, 0, 0, x, y, w, h, 0, 2 };
	}

	/** flyer.bin in FlyerData.load's order. */
	static void writeFlyer() throws IOException {
		try (DataOutputStream d = open("flyer.bin")) {
			shorts(d, 1, 1, 0, 0, 0); // spawnPatterns
			shorts(d, 1, 1, 0, 0, 0, 0, 90, 0, 0, 0, 0, 0, 0, 0, 0, 0); // enemyShapes (angle 90)
			shorts(d, 1, 1, 0, 0, 0, 0, 0); // flightPaths
			int[][] moves = { { -32, 0, 32, 0, 0, -32, 0, 32 }, { 32, 0, -32, 0, 0, 32, 0, -32 }, { 0, -32, 0, 32, -32, 0, 32, 0 },
					{ 0, 32, 0, -32, 32, 0, -32, 0 } };
			d.writeShort(moves.length);
			for (int[] m : moves) {
				// The count is in (dx, dy) pairs, 4 per move, and each value is a signed byte, so
				// it must stay within -128..127.
				d.writeShort(m.length / 2);
				for (int v : m)
					d.writeByte(v);
			}
			shorts(d, 2, 4, 0, 8, 0, 2, 8, 0, 1, 8, 0, 3, 8, 0, 2, 0, 12, 0, 1, 12, 0); // bulletPatterns
		}
	}

	static void shorts(DataOutputStream d, int... v) throws IOException {
		for (int x : v)
			d.writeShort(x);
	}

	/** level_n.bin: 640x320 map of free 32x32 tiles and the shooting level's actors. */
	static void writeLevel(int n, int goal, int music, boolean path) throws IOException {
		List<int[]> actors = new ArrayList<>();
		actors.add(actor(0, 100, 320, 160, 1, new int[0]));
		// y = 320 - (170 - z * 7 / 10 - z * z / 100): each stands on the ground line of its depth z (Creature, Mine2).
		int[][] soldiers = { { 80, 194, 40, 0, 1 }, { 176, 210, 50, 0, 0 }, { 272, 228, 60, 1, 1 }, { 368, 201, 45, 2, 0 },
				{ 464, 218, 55, 3, 1 }, { 560, 228, 60, 0, 0 } };
		int[] sounds = { 0, 4, 6, 7 };
		// Rows are x, y, depth z (passed as size), sound choice and facing. z = 40 gives 170 - 28
		// - 16 = 126, so y = 320 - 126 = 194.
		for (int k = 0; k < soldiers.length; k++) {
			int[] s = soldiers[k];
			// The soldier's index k and the sound picked by s[3] go into its extra props.
			actors.add(actor(2, s[2], s[0], s[1], s[4], new int[] { 2, 20, 40, 120, 2, 3, 5, s[3], 30, 0, k, sounds[s[3]] }));
		}
		actors.add(actor(3, 60, 40, 230, 1, new int[0]));
		actors.add(actor(3, 60, 600, 230, 0, new int[0]));
		actors.add(actor(4, 70, 40, 250, 1, new int[0]));
		actors.add(actor(11, 100, 200, 300, 1, new int[0]));
		actors.add(actor(11, 100, 460, 300, 1, new int[0]));
		if (path)
			objects(actors);
		try (DataOutputStream d = open("level_" + n + ".bin")) {
			shorts(d, 640, 320, 32, 32);
			// One byte per tile gives 20 x 10 = 200 zero bytes.
			d.write(new byte[(640 / 32) * (320 / 32)]);
			shorts(d, goal, music, 3, actors.size());
			for (int i = 0; i < actors.size(); i++) {
				int[] p = actors.get(i);
				// The id becomes the list position, so objects() can predict ids from
				// actors.size() before these are written.
				p[1] = i;
				d.writeShort(p.length);
				shorts(d, p);
			}
			d.writeShort(path ? 1 : 0); // pathSets
			if (path) {
				d.writeShort(1); // tracks
				// The byte length is 3 keys of 9 bytes each (2 + 1 + 1 + 2 + 2 + 1).
				d.writeShort(3 * 9);
				for (int k = 0; k < 3; k++) { // time, frame, 0xFF, x, y, flags
					// The keys fall at times 0, 20 and 40, at x 160, 320 and 480, all at y 200.
					d.writeShort(k * 20);
					d.writeByte(0);
					d.writeByte(0xff);
					shorts(d, 160 + k * 160, 200);
					d.writeByte(0);
				}
			}
			// ActorSlot entries: sprite, animation, x, y, flags (32 mirrors); one marker over the field.
			d.writeShort(1);
			shorts(d, 6, 0, 320, 100, 0);
		}
	}

	/**
	 * Level 1's objects, after the shooting setup (ids go on from there). In the sky: drops, five
	 * area triggers (one per end mode), a camera zone and a scripted mover; a crate and a gate
	 * that events end; two touch doors; a drone on path track 0; three dialog bubbles.
	 */
	static void objects(List<int[]> actors) {
		// These ids hold only while objects are added in this exact order: four drops (id..id+3),
		// so t0 is the leave trigger; then the camera at id+9, so w is the crate; p1 is the first
		// touch door and npc the talker at id+16.
		int id = actors.size(), t0 = id + 4, w = id + 10, p1 = id + 12, npc = id + 16;
		// drops: mode2 (0 owned, 1 storage, 2 money), angle, steps, item kind and index (GameData)
		actors.add(obj(1, 90, 25, 0, null, 1, 0, 0, 5, 0, 0)); // Helmet to the bag
		actors.add(obj(1, 90, 80, 0, null, 1, 1, 0, 5, 1, 2)); // Adrenaline: special 2, applies its skill
		actors.add(obj(1, 90, 135, 2, null, 1, 2, 0, 5, -1, -1)); // money
		actors.add(obj(1, 150, 135, 0, null, 1, 1, 0, 5, 1, 1)); // Ration to storage
		// triggers: kind, end mode, its argument, target id, flags on start and finish, blocking mode,
		// area edge flags (top, bottom, left, right), second finish flag, watched ids
		actors.add(obj(5, 255, 35, -1, new int[] { 210, 0, 300, 70 }, 0, 0, -1, -1, -1, -1, 3, 1, 1, 1, 1, -1)); // leave
		// The target is id, the Helmet drop added first above.
		actors.add(obj(5, 150, 25, -1, new int[] { 100, 0, 200, 50 }, 0, 1, -1, id, -1, -1, 0, 1, 1, 1, 1, -1)); // target drop ends
		actors.add(obj(5, 450, 35, -1, new int[] { 410, 0, 490, 70 }, 0, 2, -1, -1, 1, -1, 0, 1, 1, 1, 1, -1, w)); // watched end
		actors.add(obj(5, 355, 105, -1, new int[] { 310, 60, 400, 150 }, 0, 3, 2, -1, -1, -1, 0, 1, 1, 1, 1, -1)); // flag 2
		actors.add(obj(5, 530, 35, -1, new int[] { 500, 0, 560, 70 }, 1, 4, 2, -1, -1, 4, 0, 1, 1, 1, 1, -1)); // 2 s, raises 4
		// camera zone: edge flags (top, bottom, left, right), flags on enter and leave, margins x, y
		actors.add(obj(6, 355, 50, -1, new int[] { 310, 0, 400, 100 }, 0, 0, 0, 1, 2, 3, 0, 0));
		int[] crate = obj(11, 250, 160, -1, null, 1); // ended by event 1 (the watched trigger's flag)
		// These two overwrite the -1 defaults from actor() at props 5 and 6.
		crate[5] = 1;
		crate[6] = 7;
		actors.add(crate);
		// p1 + 1 is the second touch door, added two objects later.
		int[] gate = obj(7, 410, 160, -1, null, 1, p1 + 1); // type-0 door, run by event 4
		gate[5] = 4;
		gate[6] = 7;
		actors.add(gate);
		// touch doors: the player arrives at the other door's point, outside its touch box
		actors.add(obj(8, 100, 250, 7, new int[] { 70, 255, 130, 315 }, 1, p1 + 1));
		actors.add(obj(8, 540, 250, 7, new int[] { 510, 255, 570, 315 }, 1, p1));
		// scripted mover: speed, condition (1: the leave trigger is active), argument, target, keeping trigger, pattern
		int[] flyer = obj(10, 240, 16, -1, null, 1, 4, 1, 0, t0, t0, 0);
		// This overwrites the common prop 7 after obj() has filled it.
		flyer[7] = 1;
		actors.add(flyer);
		int[] drone = obj(11, 160, 200, 6, null, 1);
		// props[14] defaults to -1; 0 selects path track 0, the only track level 1 writes.
		drone[14] = 0;
		actors.add(drone);
		actors.add(obj(11, 350, 300, 3, null, 1)); // the one who talks
		// dialog bubbles, one event block each (type, script); the script: opcode count, then opcodes 10
		// (kind, speaker, font, style, text: 2 bytes), 26 (pause ms: 2 bytes), 16 (var, op, value: 2 bytes)
		actors.add(obj(9, 350, 300, -1, new int[] { 310, 250, 390, 315 }, block(0, 8, 10, 0, npc, 0, 0, 0, 1, 26, 6, 64, 26, 0, 160,
				16, 0, 1, 0, 7, 10, 0, 1, 0, 0, 0, 2, 26, 3, 32, 26, 0, 160, 16, 1, 0, 0, 5))); // near and idle: set, add
		actors.add(obj(9, 200, 300, -1, new int[] { 160, 250, 240, 315 },
				block(1, 4, 10, 1, 1, 0, 0, 0, 3, 26, 3, 32, 26, 0, 160, 16, 2, 2, 0, 100))); // OK pressed: random
		actors.add(obj(9, 320, 160, -1, new int[] { 0, 150, 640, 320 }, block(5, 3, 10, 1, 1, 0, 0, 0, 0, 26, 3, 32, 26, 9, 96))); // away
	}

	/** A bubble's props[15..]: facing, one event block: its type, the script's length and bytes. */
	static int[] block(int type, int... script) {
		// Four header values come before the script: block(5, 3, 10, ...) with 14 script values
		// gives an 18-long array with p[3] = 14.
		int[] p = new int[4 + script.length];
		p[0] = p[1] = 1;
		p[2] = type;
		p[3] = script.length;
		System.arraycopy(script, 0, p, 4, script.length);
		return p;
	}

	/** An object: common props (sprite -1 = the class's own, box null = around the point), then props[15..]. */
	static int[] obj(int cls, int x, int y, int sprite, int[] box, int... own) {
		int[] p = new int[15 + own.length];
		// Only 15 of actor()'s 16 common props are copied, so own[0] takes the facing slot. This
		// is why block() starts with a facing value. Class 9 gets size 120, all others 100, and
		// every object gets facing 1.
		System.arraycopy(actor(cls, cls == 9 ? 120 : 100, x, y, 1, new int[0]), 0, p, 0, 15);
		if (sprite >= 0)
			p[cls == 1 ? 7 : 6] = sprite;
		if (box != null)
			System.arraycopy(box, 0, p, 10, 4);
		System.arraycopy(own, 0, p, 15, own.length);
		return p;
	}

	/** dialog.bin: per text its UTF string and its markup triples (position, type, argument). */
	static void writeDialogs() throws IOException {
		String text = "The enemy holds the east. Open the gate, then take the door.";
		// "east" in style 1 and back to style 0 after it; a new line after "Roger that."
		Object[][] texts = { { "Eyes on the ground!", new int[0] }, { text, new int[] { 20, 2, 1, 24, 3, 0 } },
				{ "Roger that. Moving out.", new int[] { 12, 0, 0 } }, { "Radio check: code received.", new int[0] } };
		try (DataOutputStream d = open("dialog.bin")) {
			d.writeShort(texts.length);
			for (Object[] t : texts) {
				d.writeUTF((String) t[0]);
				int[] signs = (int[]) t[1];
				// The count is in shorts, not triples, so the second text writes 6. Its positions
				// 20 and 24 mark the start and end of "east".
				d.writeShort(signs.length);
				shorts(d, signs);
			}
		}
	}

	/** Common props [0..15] (flags 16|8, +1 when facing left) followed by the class's own. */
	static int[] actor(int cls, int size, int x, int y, int facing, int[] extra) {
		int[] p = new int[16 + extra.length];
		// Flags are 24, plus 1 when facing is 0. The box is 40 wide and 60 tall, standing on the
		// point, and slots 5, 6 and 14 default to -1.
		int[] head = { cls, 0, 24 | (facing == 0 ? 1 : 0), 0, size, -1, -1, 0, x, y, x - 20, y - 60, x + 20, y, -1, facing };
		System.arraycopy(head, 0, p, 0, 16);
		System.arraycopy(extra, 0, p, 16, extra.length);
		return p;
	}
}
