/*
 * Exercises SAT_v4d in two ways: directly through its static executeSAT_v4d (wrapped by run), and
 * through its Swing form, whose fields are found by their label text and driven by setting values
 * and clicking "Do it!". Inputs are built in a JUnit temporary folder by png, which can write a
 * resolution, and by pdf, which writes one page per size pair. Outputs land beside them as
 * out_pN.pdf and out_pN_tiled.pdf. Each is read back with PdfReader and checked by page count,
 * page size, document info and raw content-stream text such as cm matrices and Tj strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// One test per job of SAT_v4d; the form tests need a display (xvfb-run -a on a machine without one).
public class SAT_v4dTest {

	/**
	 * Each test gets a fresh folder, so out paths never carry files over between tests; within one
	 * test, each later run overwrites the same files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// The window opens with its title, and at its opening size every row of the form shows.
	@Test public void startOpensTheWholeForm() throws Exception {
		// main returns nothing, so afterwards the window is searched for among all frames; if no
		// visible SAT_v4d is found, window stays null and getTitle throws.
		SwingUtilities.invokeAndWait(() -> SAT_v4d.main(new String[0]));
		SAT_v4d window = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof SAT_v4d && f.isVisible()) { window = (SAT_v4d) f; }
		}
		assertEquals("ScaleAndTile4d", window.getTitle());
		// The pane's size is taken at origin 0,0, the same coordinate space as child bounds, so a
		// row laid out below the pane's height fails the check.
		java.awt.Rectangle shown = new java.awt.Rectangle(window.getContentPane().getSize());
		assertTrue(shown.contains(button(window).getBounds()));
		assertTrue(shown.contains(field(window, "Keywords:").getBounds()));
		window.dispose();
	}

	// The page is pixels x 72 / dpi x factor, with the grid labels and the document info.
	@Test public void imageBecomesOnePageWithGridAndInfo() throws Exception {
		// run returns 1 on success. With no resolution in the PNG, 100 x 50 px times factors 2 and
		// 3 must come out as 200 x 150 pt, i.e. 72 pixels per inch.
		assertEquals(1, run(png(100, 50, 0, 0), "1", "2", "3", "NONE", "0", "0", "0", "0"));
		PdfReader single = new PdfReader(out("_p1.pdf"));
		assertEquals(1, single.getNumberOfPages());
		assertSize(single, 1, 200, 150);
		assertTrue(content(single, 1).contains("(2)Tj"));
		Map<?, ?> info = single.getInfo();
		assertEquals("T", info.get("Title"));
		assertEquals("S", info.get("Subject"));
		assertEquals("A", info.get("Author"));
		assertEquals("K", info.get("Keywords"));
		assertEquals("ScaleAndTile4d (by Alex Sample)", info.get("Creator"));
		// Tile size NONE must produce no tiled file at all.
		assertFalse(new File(out("_p1_tiled.pdf")).exists());

		// 288 px at 144 dpi gives 288 x 72 / 144 = 144 pt wide; 144 px at 36 dpi gives 144 x 72 /
		// 36 = 288 pt high.
		run(png(288, 144, 144, 36), "1", "1", "1", "NONE", "0", "0", "0", "0");
		assertSize(new PdfReader(out("_p1.pdf")), 1, 144, 288);
	}

	// Page PageNo of a PDF (144 x 72 pt), drawn scaled by 2 and 3.
	@Test public void pdfPageBecomesOnePage() throws Exception {
		// The first pair makes page 1 50 x 50, so page 2 is the 144 x 72 page; times 2 and 3 that
		// gives 288 x 216.
		assertEquals(1, run(pdf(50, 50, 144, 72), "2", "2", "3", "NONE", "0", "0", "0", "0"));
		PdfReader single = new PdfReader(out("_p2.pdf"));
		assertEquals(1, single.getNumberOfPages());
		assertSize(single, 1, 288, 216);
		assertTrue(content(single, 1).contains("2 0 0 3 0 0 cm"));
		assertTrue(content(single, 1).contains("(3)Tj"));
		assertEquals("T", single.getInfo().get("Title"));
	}

	// A 1000 pt page on LETTERL (10.5 x 8 in) gives 2 x 2 tiles, row 1 at the top.
	@Test public void tilingCutsThePageFromTheTop() throws Exception {
		File in = pdf(1000, 1000);
		run(in, "1", "1", "1", "LETTERL", "0", "0", "0", "0");
		PdfReader tiled = new PdfReader(out("_p1_tiled.pdf"));
		assertEquals(4, tiled.getNumberOfPages());
		assertSize(tiled, 1, 756, 576);
		// Columns are 1000 / 756 rounded up, 2, and rows 1000 / 576 rounded up, 2. The first tile
		// shifts by 576 - 1000 = -424, so the page's top edge meets the tile's top edge.
		assertTrue(content(tiled, 1).contains("1 0 0 1 0 -424 cm"));
		assertTrue(content(tiled, 1).contains("(p1, row1, col1)Tj"));
		assertTrue(content(tiled, 2).contains("(p1, row1, col2)Tj"));
		// The last tile moves left one tile width (-756) and up one tile height: -424 + 576 = 152.
		assertTrue(content(tiled, 4).contains("1 0 0 1 -756 152 cm"));
		assertTrue(content(tiled, 4).contains("(p1, row2, col2)Tj"));

		// A blank tile size falls back to a portrait 576 x 756 page.
		run(in, "1", "1", "1", "", "0", "0", "0", "0");
		assertSize(new PdfReader(out("_p1_tiled.pdf")), 1, 576, 756);
	}

	// A "WxH" in Custom replaces the chosen size; anything else leaves it.
	@Test public void customSizeReplacesTheChosenSize() throws Exception {
		File in = png(100, 100, 0, 0);
		SAT_v4d window = form(in);
		((JComboBox) field(window, "Tile Size & Style:")).setSelectedItem("LETTER");
		type(window, "Custom (w x h):", "6.5x4");
		button(window).doClick();
		assertSize(new PdfReader(out("_p1_tiled.pdf")), 1, 468, 288);

		// The same window is clicked again, so this run overwrites the previous output; "by" is
		// not parsed, so LETTER's 576 x 756 stays.
		type(window, "Custom (w x h):", "6.5 by 4");
		button(window).doClick();
		assertSize(new PdfReader(out("_p1_tiled.pdf")), 1, 576, 756);
	}

	// Each switch leaves out its own drawing and no other.
	@Test public void switchesLeaveOutTheirDrawing() throws Exception {
		File in = png(100, 100, 0, 0);
		// The order here matches the order of the drawn array below: switch s must clear only
		// drawn[s]. These are, in turn, the grid label on the scaled page, the border line, the
		// 2-pt mark stroke and the sequence label.
		String[] switches = { "No Grids:", "No Borders:", "No Marks:", "No SeqNos:" };
		for (int s = 0; s < switches.length; s++) {
			SAT_v4d window = form(in);
			((JCheckBox) field(window, switches[s])).setSelected(true);
			button(window).doClick();
			String tile = content(new PdfReader(out("_p1_tiled.pdf")), 1);
			boolean[] drawn = { content(new PdfReader(out("_p1.pdf")), 1).contains("(0)Tj"),
					tile.contains("576 756 l"), tile.contains("2 w"), tile.contains("(p1, row1, col1)Tj") };
			for (int d = 0; d < drawn.length; d++) {
				assertEquals(switches[s] + " " + switches[d], d != s, drawn[d]);
			}
		}
	}

	// Crops of 1, 2, 3 and 0.5 in leave 9.9 x 11.4 in: 4 x 3 tiles of 3 x 5 in, from the crop's corner.
	@Test public void cropComesOffBeforeTiling() throws Exception {
		// 1000 pt is about 13.9 in. Less 1 + 3 in it is 9.9 wide, and less 2 + 0.5 in it is 11.4
		// high. That makes 4 columns of 3 in and 3 rows of 5 in, 12 pages in all. Tile 1 shifts by
		// -72 (the 1 in left crop) and by 360 - (1000 - 36) = -604 so that it starts at the top
		// crop.
		run(pdf(1000, 1000), "1", "1", "1", "3x5", "1", "2", "3", "0.5");
		PdfReader tiled = new PdfReader(out("_p1_tiled.pdf"));
		assertEquals(12, tiled.getNumberOfPages());
		assertTrue(content(tiled, 1).contains("1 0 0 1 -72 -604 cm"));
	}

	// Blank PageNo, ScaleFactorY and crops take 1, X and 0; files are named from Output.
	@Test public void blankFieldsTakeDefaults() throws Exception {
		// Only ScaleFactorX is set: 100 x 50 px times 2 and 2 gives 200 x 100, and the "_p1" file
		// name shows that a blank PageNo became 1.
		SAT_v4d window = form(png(100, 50, 0, 0));
		type(window, "ScaleFactorX:", "2");
		button(window).doClick();
		assertSize(new PdfReader(out("_p1.pdf")), 1, 200, 100);
		assertTrue(content(new PdfReader(out("_p1_tiled.pdf")), 1).contains("(p1, row1, col1)Tj"));
	}

	@Test public void missingInputReportsFailure() {
		// A missing input file must return 0 rather than throw.
		assertEquals(0, run(new File(tmp.getRoot(), "missing.png"), "1", "1", "1", "NONE", "0", "0", "0", "0"));
	}

	private int run(File in, String page, String sfx, String sfy, String tilesize, String l, String b, String r, String t) {
		// Output names embed the page number, so out(...) in a test must use the same page string
		// as the run.
		return SAT_v4d.executeSAT_v4d(in.getPath(), page, sfx, sfy, out("_p" + page + ".pdf"), 0, tilesize,
				out("_p" + page + "_tiled.pdf"), l, b, r, t, "T", "S", "A", "K");
	}

	private String out(String suffix) {
		return new File(tmp.getRoot(), "out" + suffix).getPath();
	}

	/** A new window with Input and Output filled in. */
	private SAT_v4d form(File in) {
		SAT_v4d window = new SAT_v4d();
		type(window, "Input (img/PDF):", in.getPath());
		type(window, "Output:", out(""));
		return window;
	}

	/** The form's field that follows the label with this text. */
	private static Component field(SAT_v4d window, String label) {
		// This relies on each label being directly followed by its own field in the content pane's
		// component order; the last component cannot start a pair, hence the length - 1 bound.
		Component[] parts = window.getContentPane().getComponents();
		for (int i = 0; i < parts.length - 1; i++) {
			if (parts[i] instanceof JLabel && ((JLabel) parts[i]).getText().equals(label)) { return parts[i + 1]; }
		}
		throw new AssertionError("no field " + label);
	}

	private static void type(SAT_v4d window, String label, String text) {
		((JTextField) field(window, label)).setText(text);
	}

	private static JButton button(SAT_v4d window) {
		for (Component c : window.getContentPane().getComponents()) {
			if (c instanceof JButton && ((JButton) c).getText().equals("Do it!")) { return (JButton) c; }
		}
		throw new AssertionError("no Do it! button");
	}

	/** A black PNG; a dpi of 0 writes no resolution. */
	private File png(int width, int height, int dpiX, int dpiY) throws IOException {
		File f = tmp.newFile();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
		if (dpiX != 0) {
			IIOMetadataNode phys = new IIOMetadataNode("pHYs");
			// pHYs stores pixels per metre, so each dpi value is divided by 0.0254 m per inch; for
			// example, 144 dpi becomes 5669.
			phys.setAttribute("pixelsPerUnitXAxis", String.valueOf(Math.round(dpiX / 0.0254)));
			phys.setAttribute("pixelsPerUnitYAxis", String.valueOf(Math.round(dpiY / 0.0254)));
			phys.setAttribute("unitSpecifier", "meter");
			IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
			root.appendChild(phys);
			// Merging into the native PNG tree is what makes the writer emit the pHYs chunk.
			meta.mergeTree("javax_imageio_png_1.0", root);
		}
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(f)) {
			writer.setOutput(stream);
			writer.write(new IIOImage(img, null, meta));
		}
		return f;
	}

	/** A PDF with one page per width and height pair, in points. */
	private File pdf(float... sizes) throws Exception {
		// The fixed name makes newFile fail on a second call, so pdf can be used once per test.
		File f = tmp.newFile("in.pdf");
		Document document = new Document(new Rectangle(sizes[0], sizes[1]));
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(f));
		document.open();
		for (int i = 0; i < sizes.length; i += 2) {
			document.setPageSize(new Rectangle(sizes[i], sizes[i + 1]));
			document.newPage();
			PdfContentByte cb = writer.getDirectContent();
			// Each page gets a stroke so that it has content, since iText skips newPage on an
			// empty page.
			cb.rectangle(10, 10, 20, 20);
			cb.stroke();
		}
		document.close();
		return f;
	}

	private static String content(PdfReader reader, int page) throws IOException {
		// ISO-8859-1 maps each byte to one char, so PDF operators can be matched as plain text.
		return new String(reader.getPageContent(page), "ISO-8859-1");
	}

	private static void assertSize(PdfReader reader, int page, float width, float height) {
		// Page sizes are floats, hence the 0.01 pt tolerance.
		assertEquals(width, reader.getPageSize(page).getWidth(), 0.01);
		assertEquals(height, reader.getPageSize(page).getHeight(), 0.01);
	}
}
