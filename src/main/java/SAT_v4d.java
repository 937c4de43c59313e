/*
 * Builds a Swing form for an image or PDF, scale factors, a tile size and several options, and on
 * the button press runs a two-stage PDF job. Stage one writes a one-page PDF holding the chosen
 * PDF page, or the image, scaled by separate X and Y factors. That page can carry a light-blue
 * inch grid with numbered rulers. Stage two reads that file back, trims margins given in inches,
 * and cuts the result into tiles of the chosen size, one tile per page, with optional corner
 * marks, borders and row/column labels. The listener packs the border, mark and label choices as
 * suffixes on the tile-size string, and executeSAT_v4d strips them off again; stage one's file
 * must be closed before stage two reopens it.
 */
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//Class SAT_v4d is v4 of ScaleAndTile4
//plus provisions for optional params:
// -pageno, scalefactorx, scalefactory, customsize, noborders, 
//  nocutmarks, noseqnumbers, CropL, CropB, CropR, CropT,
//  documentMetadata(Title, Subject, Author, Keywords].
//
//  The inputfile can be PDF or IMAGE.
//
// Has a simple GUI.
//


class SAT_v4d extends JFrame
{

   /**
    * Only builds and shows the form; all later work runs in the button listener on the Swing event
    * thread.
    */
   public static void main(String[] args)
	{
		SAT_v4d window = new SAT_v4d();
		window.setVisible(true);
	}
	
	/**
	 * Path of the input; a name ending in "pdf" is read as a PDF, anything else is loaded as an
	 * image.
	 */
	private JTextField _infileField = new JTextField(10) ;
	int initial = 1;
    int min = 1;
    int max = 99;
    int increment = 1;
	/**
	 * 1-based page of a PDF input; blank means page 1, and the value also goes into both output
	 * file names.
	 */
	private JTextField _pageNumber = new JTextField(2) ;
	/**
	 * Horizontal scale factor applied to the page or image; blank means 1.
	 */
	private JTextField _scalefactorFieldX = new JTextField(4) ;
	/**
	 * Vertical scale factor; blank copies whatever the X factor resolved to, so one entry scales
	 * both axes alike.
	 */
	private JTextField _scalefactorFieldY = new JTextField(4) ;
	/**
	 * Base name only; the listener appends "_p<page>.pdf" for stage one and "_p<page>_tiled.pdf"
	 * for the tiles.
	 */
	private JTextField _outfile1Field = new JTextField(10) ;
        /**
         * Tile sizes in inches; a trailing L swaps width and height, and NONE stops after stage
         * one. 8V, 8H and WALLPAPER are long strips, and the blank first entry falls through to
         * the default 8 x 10.5.
         */
        String[] items = 
            { "","NONE", "LETTER", "LETTERL", "LEGAL", "LEGALL", "A4", "A4L", "11x17", "11x17L", "3x5", "3x5L", "4x6", "4x6L", "5x7", "5x7L", "8x10", "8x10L", "8V", "8H", "WALLPAPER" };
	private JComboBox _comboBox = new JComboBox(items);
	/**
	 * Takes "WxH" in inches; when the text matches that pattern it replaces whatever the combo box
	 * shows.
	 */
	private JTextField _customsizeField = new JTextField(10);
	/**
	 * Unlike the other three boxes, this choice is passed on as a separate int flag rather than as
	 * a tile-size suffix.
	 */
	private JCheckBox _nogridsField = new JCheckBox("");
	private JCheckBox _nobordersField = new JCheckBox("");
	private JCheckBox _nomarksField = new JCheckBox("");
	private JCheckBox _noseqnosField = new JCheckBox("");	
	/**
	 * The four crop fields hold margins in inches, trimmed from the stage-one page before tiling;
	 * blank means 0.
	 */
	private JTextField _cropLField = new JTextField(4);
	private JTextField _cropBField = new JTextField(4);
	private JTextField _cropRField = new JTextField(4);
	private JTextField _cropTField = new JTextField(4);
	private JTextField _titleField = new JTextField(12);
	private JTextField _subjectField = new JTextField(12);
	private JTextField _authorField = new JTextField(12);
	private JTextField _keywordsField = new JTextField(12);

	/**
	 * Adds components in reading order to a left-aligned FlowLayout. The fixed 800-pixel preferred
	 * width decides where rows wrap, so adding or widening a field moves everything after it.
	 */
	public SAT_v4d()
	{
		JButton satButton = new JButton("Do it!");
		satButton.addActionListener(new SAT_v4dListener());

		JPanel content = new JPanel();
		content.setLayout(new FlowLayout(FlowLayout.LEFT));
		content.setPreferredSize(new Dimension(800,135));

		content.add(new JLabel("Input (img/PDF):"));
		content.add(_infileField);
		content.add(new JLabel("PageNo:"));
		content.add(_pageNumber);
		content.add(new JLabel("ScaleFactorX:"));
		content.add(_scalefactorFieldX);
		content.add(new JLabel("ScaleFactorY:"));
		content.add(_scalefactorFieldY);
		content.add(new JLabel("Output:"));
		content.add(_outfile1Field);
		content.add(satButton);
		content.add(new JLabel("Tile Size & Style:"));
		content.add(_comboBox);
		content.add(new JLabel("Custom (w x h):"));
        content.add(_customsizeField);
        content.add(new JLabel("No Grids:"));
        content.add(_nogridsField);
        content.add(new JLabel("No Borders:"));
        content.add(_nobordersField);
        content.add(new JLabel("No Marks:"));
        content.add(_nomarksField);
        content.add(new JLabel("No SeqNos:"));
        content.add(_noseqnosField);
        content.add(new JLabel("Crop Single-Page Output PDF before Tiling:"));
        content.add(new JLabel("Left:"));
        content.add(_cropLField);
        content.add(new JLabel("Bottom:"));
        content.add(_cropBField);
        content.add(new JLabel("Right:"));
        content.add(_cropRField);
        content.add(new JLabel("Top:"));
        content.add(_cropTField);
        // This wide blank label fills the rest of the crop row, so the four metadata fields start
        // on a row of their own.
        content.add(new JLabel("                                                             "));
        content.add(new JLabel("Title:"));
        content.add(_titleField);
        content.add(new JLabel("Subject:"));
        content.add(_subjectField);
        content.add(new JLabel("Author:"));
        content.add(_authorField);
        content.add(new JLabel("Keywords:"));
	content.add(_keywordsField);
		setContentPane(content);

		setTitle("ScaleAndTile4d");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// pack must come first so the frame has its final size before setLocationRelativeTo(null)
		// centers it on the screen.
		pack();
		setLocationRelativeTo(null);
	}

    private class SAT_v4dListener implements ActionListener
	{
		/**
		 * Reads every field as text, fills blanks with defaults, encodes the options into the
		 * tile-size string and runs executeSAT_v4d. It then prints the inputs and, only on a
		 * return of 1, a success line.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String infile = _infileField.getText();
			String pagenumber = _pageNumber.getText();
				// The default page number is in place before outfile1 and outfile2 are built, so a
				// blank entry yields names ending "_p1".
				if ( pagenumber.equals("")) {
					pagenumber = "1" ;
					}
			String scalefactorx = _scalefactorFieldX.getText();
                if ( scalefactorx.equals("")  ) {
				scalefactorx = "1" ;
				}
			String scalefactory = _scalefactorFieldY.getText();
                if (scalefactory.equals("")) {
				// Copies the resolved X value, so blank X and blank Y both become "1".
				scalefactory = scalefactorx;
				}		
			// For base "poster" and page 2 this gives "poster_p2.pdf".
			String outfile1 = _outfile1Field.getText() + "_p" + pagenumber + ".pdf";
                        String tilesize = (String)_comboBox.getSelectedItem();                        
                String customsize = _customsizeField.getText();		
                // Digits, an optional dot, digits, "x", digits again; "6.5x9" becomes
                // "6.5xCUSTOM"-style "6.5x9CUSTOM", which executeSAT_v4d splits at the x. Any text
                // that fails the pattern is ignored and the combo choice stands.
                if (customsize.matches("\\d*?\\.??\\d*?x\\d*?\\.??\\d*?")){                
                        tilesize = customsize + "CUSTOM" ;
                }
        		int nogrids = 0;
        		if ( _nogridsField.isSelected()  ) {
        				nogrids = 1;}
        		// Suffixes are appended in a fixed order, borders then marks then labels, and
        		// executeSAT_v4d strips them in the reverse order; changing one order means
        		// changing the other.
        		if ( _nobordersField.isSelected() ) {
        				tilesize = tilesize + "NOBORDERS" ; }
        		if ( _nomarksField.isSelected()  ) {
        				tilesize = tilesize + "NOMARKS" ; }
        		if ( _noseqnosField.isSelected() ) {
        				tilesize = tilesize + "NOSEQNOS" ; }
                // Same base name and page as outfile1, so the two files of one run sit side by
                // side.
                String outfile2 = _outfile1Field.getText() + "_p" + pagenumber + "_tiled.pdf";
  			// Each blank crop becomes "0" so Float.parseFloat in executeSAT_v4d gets a number.
  			String cropl = _cropLField.getText();
                		if (cropl.equals("")) {
                			cropl = "0" ;}                			
  			String cropb = _cropBField.getText();
                		if (cropb.equals("")) {
       				cropb = "0" ;}                					
  			String cropr = _cropRField.getText();
                		if (cropr.equals("") ) {
       				cropr = "0" ;}                				
  			String cropt = _cropTField.getText();
                		if (cropt.equals("")) {
       				cropt = "0" ;}                				
                String title = _titleField.getText();
                String subject = _subjectField.getText();
               	String author = _authorField.getText();
               	String keywords = _keywordsField.getText();                	
			// Runs on the event thread, so the form does not respond until both PDFs are written.
			// A non-numeric page, scale or crop entry throws NumberFormatException out of this
			// call, and then nothing below it prints.
			int success = executeSAT_v4d(infile, pagenumber, scalefactorx, scalefactory, outfile1, nogrids, tilesize, outfile2, cropl, cropb, cropr, cropt, title, subject, author, keywords);

		System.out.println("SATIP_GUI_v4d - a GUI version of ScaleAndTile - a Java iText class for scaling and tiling images and PDFs");
		System.out.println("Copyright 2009 - Alex Sample - All Rights Reserved");
		System.out.println("Free for personal non-commercial use only");
		System.out.println("   and may not be re-distributed or included");
		System.out.println("   in any other software");

		System.out.println("Extra resources needed: JRE and iText-2.1.7.jar");
		System.out.println("Usage (Windows): java -jar SATIP_GUI_v4d.jar (or double-click on the icon)");
		System.out.println("Usage (Unix, Linux, Mac OSX): java -jar SATIP_GUI_v4d.jar");
		System.out.println("************************************************");
		
			System.out.println("You entered infile = " + infile );
			System.out.println("You entered pagenumber = " + pagenumber );
			System.out.println("You entered scalefactorx = " + scalefactorx );
			System.out.println("You entered scalefactory = " + scalefactory );
			System.out.println("You entered outfile1 = " + outfile1 );
			System.out.println("You entered tilesize = " + tilesize );
			System.out.println("You entered outfile2 = " + outfile2 );
			System.out.println("You entered cropl = " + cropl );
			System.out.println("You entered cropb = " + cropb );
			System.out.println("You entered cropr = " + cropr );
			System.out.println("You entered cropt = " + cropt );	
			System.out.println("You entered title = " + title );
			System.out.println("You entered subject = " + subject );
			System.out.println("You entered author = " + author );
			System.out.println("You entered keywords = " + keywords );
			// Only a return of 1 prints the success lines; a caught PDF or I/O error returns 0,
			// and its message has already gone to standard error.
			if (success == 1) { System.out.println("Success! ScaleAndTile4d was run with the above params.");	
			System.out.println("************************************************");
			}
			}
			

	}
    
		/**
		 * Returns 1 after the stage-one PDF and, unless the tile size is NONE, the tiled PDF are
		 * both written and closed. It returns 0 if a DocumentException or IOException stops either
		 * stage. All numbers arrive as strings and are parsed first, and the tile-size string
		 * carries the three display flags as suffixes.
		 */
		public static int executeSAT_v4d(String infile, String pagenumber, String scalefactorx, String scalefactory, String outfile1, int nogrids, String tilesize, String outfile2, String cropl, String cropb, String cropr, String cropt, String title, String subject, String author, String keywords) {
			// Parsing errors here are not caught by the try below and propagate to the caller.
			float SFx = Float.parseFloat(scalefactorx);
			float SFy = Float.parseFloat(scalefactory);  
			int pageno = Integer.parseInt(pagenumber);
			
			float CropL = Float.parseFloat(cropl);
			float CropB = Float.parseFloat(cropb); 
			float CropR = Float.parseFloat(cropr);
			float CropT = Float.parseFloat(cropt);
			
			// Inverts the caller's "no grids" flag so the drawing code can test for grids == 1.
			int grids = 1;
			if (nogrids == 1) {
			grids = 0;
			}
			
        	int seqnos = 1;
    		// The suffix added last is removed first. For "A4NOBORDERSNOMARKSNOSEQNOS" this gives
    		// "A4NOBORDERSNOMARKS", then "A4NOBORDERS", then "A4", with all three flags cleared.
    		if (tilesize.endsWith("NOSEQNOS") ) {
    		int offset = tilesize.indexOf("NOSEQNOS");
    		tilesize = tilesize.substring(0,offset);
    		seqnos = 0;}
    		int marks = 1;
    		if (tilesize.endsWith("NOMARKS") ) {
    		int offset = tilesize.indexOf("NOMARKS");
    		tilesize = tilesize.substring(0,offset);
    		marks = 0;}
    		int borders = 1;
    		if (tilesize.endsWith("NOBORDERS") ) {
      		int offset = tilesize.indexOf("NOBORDERS");
        		tilesize = tilesize.substring(0,offset);
        		borders = 0;}
	    
    		// Tile width and height in inches, later multiplied by 72 to get points; any size the
    		// chain below does not match keeps these values.
    		float w = 8.0F;
	    	float h = 10.5F;
	    
        	// Each named size sets a tile width and height in inches; each L entry is its partner
        	// with w and h swapped.
        	if (tilesize.equals("LETTER")) { 
            w = 8.0F;
                h = 10.5F;} 
            else if ( tilesize.equals("LETTERL")) {
                h = 8.0F;
                w = 10.5F; }
                else if ( tilesize.equals("A4")) { 
                w = 7.76F;
                h = 11.19F;}
            else if (tilesize.equals("A4L")) {
                h = 7.76F;
                w = 11.19F; }
                else if (tilesize.equals("LEGAL")) {
                w = 8F;
                h = 13.5F;} 
            else if (tilesize.equals("LEGALL")) {
                h = 8F;
                w = 13.5F;} 
            else if (tilesize.equals("11x17")) {
                w = 10.5F;
                h = 16.5F; }	
            else if ( tilesize.equals("11x17L")) { 
            h = 10.5F;
                w = 16.5F;}    
            else if ( tilesize.equals("3x5")) {
                w = 3F;
                h = 5F;} 
            else if ( tilesize.equals("3x5L")) {
                h = 3F;
                w = 5F;}
            else if ( tilesize.equals("4x6")) {
                w = 4F;
                h = 6F;} 
            else if (tilesize.equals("4x6L")) {
                h = 4F;
                w = 6F;}
            else if (tilesize.equals("5x7")) {
                w = 5F;
                h = 7F;} 
            else if (tilesize.equals("5x7L")) { 
                h = 5F;
                w = 7F;} 
            else if ( tilesize.equals("8x10")) { 
                w = 8F;
                h = 10F;} 
            else if ( tilesize.equals("8x10L")) { 
                h = 8F;
                w = 10F; }
            else if ( tilesize.equals("8V")) { 
                w = 8F;
	            h = 80F;}
            else if ( tilesize.equals("8H")) { 
                h = 8F;
                w = 80F;}
            else if ( tilesize.endsWith("CUSTOM")) {
    		int offset1 = tilesize.indexOf("x");
    		int offset2 = tilesize.indexOf("CUSTOM");
    			w = Float.parseFloat(tilesize.substring(0,offset1));
    			h = Float.parseFloat(tilesize.substring(offset1+1,offset2));
    		}
            else if ( tilesize.equals("WALLPAPER")) { 	
                h = 120F;
                w = 12.5F; }
            
            /*end if's*/

       		try{
      			// The test is case-sensitive and looks only at the end of the name, so "scan.PDF"
      			// goes down the image path.
      			if ( !infile.endsWith("pdf")){
      			
        		     //PAGE 1: this applies the image to the doc and adds grid
        		     Document document = new Document();
             		 // Loads the image before the writer opens outfile1, so a bad image path
             		 // throws IOException before the output file is created.
             		 Image img = Image.getInstance(infile);
                             PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outfile1));
            	 
            	         int dpiX = img.getDpiX();
                	 // A resolution of 0 means the image carries none, so 72 dpi is assumed; 1
                	 // pixel then maps to 1 point.
                	 if (dpiX==0) {dpiX = 72;}
            		 
            		 int dpiY = img.getDpiY();
                	 if (dpiY==0) {dpiY = 72;}
                     
            	 //image size in points, from pixel size and resolution, scaled
            	 float imgWidthPoints = SFx*( 72 * img.getPlainWidth())/dpiX;
            	 // A 600 x 900 pixel image at 300 dpi with factors 1 and 2 comes out as 144 x 432
            	 // points, that is 2 x 6 inches.
            	 float imgHeightPoints = SFy*(72 * img.getPlainHeight())/dpiY;
             
              	 // Width and height in inches; the grid loops use these as their bounds.
              	 float W = imgWidthPoints/72;
            	 float H = imgHeightPoints/72;
              
            	 // Sets both dimensions directly, so the X and Y factors can stretch the image
            	 // unevenly.
            	 img.scaleAbsolute(imgWidthPoints, imgHeightPoints);
                         // Sizing the page before open makes the first page exactly the size of
                         // the scaled image.
                         document.setPageSize(new Rectangle(imgWidthPoints, imgHeightPoints));
                         
                	// Metadata is added before the document is opened.
                	document.addTitle(title);
                	document.addSubject(subject);
                	document.addAuthor(author);
                	document.addKeywords(keywords);
                	document.addCreator("ScaleAndTile4d (by Alex Sample)");
                         
                         // The document was just created, so this takes the open branch.
                         if ( document.isOpen()) {
                         document.newPage();}
        		else	{
        		document.open(); }
        		
        		// add img as first page
                         img.setAbsolutePosition(0,0);
                         // Placed at 0,0 on a page of the same size, the image fills the page
                         // exactly.
                         document.add(img);
        		 
        		// begin making grids
        		PdfContentByte cb1  = writer.getDirectContent();
        	 	//Draw lines for the grids - done in a loop which allows for a larger image to be used
        	 	
        		if (grids==1){
        	 	// The bounds are float inches, so a partial inch still gets a grid cell: W = 2.5
        	 	// runs k over 0, 1 and 2. Each cell is anchored at the point (72k, 72l), one inch
        	 	// apart.
        	 	for (int k=0;k<W;k++) {
        	 	for (int l=0;l<H;l++) {
        	 	
        	 	//Horizontal gridlines...
                            cb1.setColorStroke(new java.awt.Color(173, 216, 230));         
                            // Every cell draws its own cross: a 36-point line through the anchor,
                            // a 18-point line at the half inch, and 9-point ticks every 7.2
                            // points, a tenth of an inch.
                            cb1.setLineWidth(1f);
                            cb1.moveTo(-18+(k*72), 0+(l*72)); cb1.lineTo(18+(k*72), 0+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 7.2f+(l*72)); cb1.lineTo(4.5f+(k*72), 7.2f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 14.4f+(l*72)); cb1.lineTo(4.5f+(k*72), 14.4f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 21.6f+(l*72)); cb1.lineTo(4.5f+(k*72), 21.6f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 28.8f+(l*72)); cb1.lineTo(4.5f+(k*72), 28.8f+(l*72)); cb1.stroke();
                            cb1.moveTo(-9+(k*72), 36+(l*72)); cb1.lineTo(9+(k*72), 36+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 43.2f+(l*72)); cb1.lineTo(4.5f+(k*72), 43.2f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 50.4f+(l*72)); cb1.lineTo(4.5f+(k*72), 50.4f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 57.6f+(l*72)); cb1.lineTo(4.5f+(k*72), 57.6f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 64.8f+(l*72)); cb1.lineTo(4.5f+(k*72), 64.8f+(l*72)); cb1.stroke();

                        //Vertical gridlines...									
                            cb1.moveTo(0+(k*72), -18+(l*72)); cb1.lineTo(0+(k*72), 18+(l*72)); cb1.stroke();
                            // The vertical set repeats the horizontal pattern with x and y
                            // exchanged, giving ticks along the inch line above each anchor.
                            cb1.moveTo(7.2f+(k*72), -4.5f+(l*72)); cb1.lineTo(7.2f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(14.4f+(k*72), -4.5f+(l*72)); cb1.lineTo(14.4f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(21.6f+(k*72), -4.5f+(l*72)); cb1.lineTo(21.6f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(28.8f+(k*72), -4.5f+(l*72)); cb1.lineTo(28.8f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(36+(k*72), -9+(l*72)); cb1.lineTo(36+(k*72), 9+(l*72)); cb1.stroke();
                            cb1.moveTo(43.2f+(k*72), -4.5f+(l*72)); cb1.lineTo(43.2f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(50.4f+(k*72), -4.5f+(l*72)); cb1.lineTo(50.4f+(k*72), 4.5f+(l*72)); cb1.stroke();		
                            cb1.moveTo(57.6f+(k*72), -4.5f+(l*72)); cb1.lineTo(57.6f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(64.8f+(k*72), -4.5f+(l*72)); cb1.lineTo(64.8f+(k*72), 4.5f+(l*72)); cb1.stroke();
							  
                        //add helvetica to baseFont
                            BaseFont bf1 = BaseFont.createFont(BaseFont.HELVETICA,BaseFont.CP1252,BaseFont.NOT_EMBEDDED);

                       	//label the grid columns along the bottom and the rows along the left edge
                        if (l==0) {
                            // Only the bottom row labels columns and only the left column labels
                            // rows, so cell (0,0) gets both a 0 along x and a 0 along y at the
                            // same spot.
                            String rulenox = String.valueOf(k);
                            cb1.setColorFill(new java.awt.Color(173,216,230));
                            // saveState and restoreState keep the text setup from carrying into
                            // the next cell's line drawing.
                            cb1.saveState();
                            cb1.beginText();
                            cb1.moveText((72*k)+7.2f, 7.2f );
                            cb1.setFontAndSize(bf1, 12);
                            cb1.showText(rulenox);
                            cb1.endText();
                            cb1.restoreState();}
                        if (k==0) {
                            String rulenoy = String.valueOf(l);
                            cb1.setColorFill(new java.awt.Color(173,216,230));
                            cb1.saveState();
                            cb1.beginText();
                            cb1.moveText(7.2f, (72*l)+7.2f);
                            cb1.setFontAndSize(bf1, 12);
                            cb1.showText(rulenoy);
                            cb1.endText();
                            cb1.restoreState();}

                         //end l
                                     }
                         //end k
                                     }
                         
                                     //end if gridlines
                                     }
                         // Closing writes outfile1 to disk, which stage two reads back.
                         document.close();  
                         
                         // end image to PDF with GRID overlay which is first page of PDF

                         
                         }
                         else {
                         
                         
                         
                         
                         ////start if-ELSE BREAK: infile is pdf
                  		PdfReader reader = new PdfReader(infile);
                  		
                  		// PdfReader pages are 1-based; a page number beyond the page count fails
                  		// here.
                  		Rectangle pageSize = reader.getPageSize(pageno);
                
                  				
                	// The page box is scaled corner by corner, so a box with a non-zero origin
                	// keeps its offset, scaled.
                	float llx = SFx*(pageSize.getLeft());
                	float lly = SFy*(pageSize.getBottom());
                	float urx = SFx*(pageSize.getRight());
                	float ury = SFy*(pageSize.getTop());
                	System.out.println("************************************************");		

                        
                       // The new page has the scaled box of the source page, set at construction
                       // so it applies before open.
                       Document document = new Document(new Rectangle(llx, lly, urx, ury));
                         
                // step 2: creation of the writer
                   PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outfile1));
                   
                	// As in the image path, metadata is set before open.
                	document.addTitle(title);
                	document.addSubject(subject);
                	document.addAuthor(author);
                	document.addKeywords(keywords);
                	document.addCreator("ScaleAndTile4d (by Alex Sample)");
                   
                   // step 3: we open the document
                   document.open();

        	//import desired pageno as img               
               PdfImportedPage page = writer.getImportedPage(reader, pageno);
             	      
              // Wrapping the imported page as an Image lets it be scaled and placed like a raster
              // image.
              Image img = Image.getInstance(page);
              
              // These are the unscaled size of the imported page in points.
              float imgWidth = img.getWidth();
            	 float imgHeight = img.getHeight();
            	 
            	 // Example: a 612 x 792 point page with both factors 1.5 gives W = 12.75 and H =
            	 // 16.5 inches for the grid loops.
            	 float W = (SFx*imgWidth)/72;
            	 float H = (SFy*imgHeight)/72;
              // The page content is scaled to the same size as the page box computed above, and
              // placed at its origin.
              img.scaleAbsolute((SFx*imgWidth), (SFy*imgHeight));
              img.setAbsolutePosition(0,0);

              // step 4: we add the image to the document
              document.add(img);
        	
        	// begin making grids
        	   
         	PdfContentByte cb1  = writer.getDirectContent();
        	 	//Draw lines for the grids - done in a loop which allows for a larger image to be used
        	if (grids==1){
        	 	// Same grid as in the image path: one cross and tick set per inch, with partial
        	 	// inches rounded up.
        	 	for (int k=0;k<W;k++) {
        	 	for (int l=0;l<H;l++) {
        	 	
        	 	//Horizontal gridlines...
                            cb1.setColorStroke(new java.awt.Color(173, 216, 230));         
                            cb1.setLineWidth(1f);
                            // Line geometry matches the image path exactly, so grids look the same
                            // for either kind of input.
                            cb1.moveTo(-18+(k*72), 0+(l*72)); cb1.lineTo(18+(k*72), 0+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 7.2f+(l*72)); cb1.lineTo(4.5f+(k*72), 7.2f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 14.4f+(l*72)); cb1.lineTo(4.5f+(k*72), 14.4f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 21.6f+(l*72)); cb1.lineTo(4.5f+(k*72), 21.6f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 28.8f+(l*72)); cb1.lineTo(4.5f+(k*72), 28.8f+(l*72)); cb1.stroke();
                            cb1.moveTo(-9+(k*72), 36+(l*72)); cb1.lineTo(9+(k*72), 36+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 43.2f+(l*72)); cb1.lineTo(4.5f+(k*72), 43.2f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 50.4f+(l*72)); cb1.lineTo(4.5f+(k*72), 50.4f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 57.6f+(l*72)); cb1.lineTo(4.5f+(k*72), 57.6f+(l*72)); cb1.stroke();
                            cb1.moveTo(-4.5f+(k*72), 64.8f+(l*72)); cb1.lineTo(4.5f+(k*72), 64.8f+(l*72)); cb1.stroke();

                        //Vertical gridlines...									
                            cb1.moveTo(0+(k*72), -18+(l*72)); cb1.lineTo(0+(k*72), 18+(l*72)); cb1.stroke();
                            cb1.moveTo(7.2f+(k*72), -4.5f+(l*72)); cb1.lineTo(7.2f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(14.4f+(k*72), -4.5f+(l*72)); cb1.lineTo(14.4f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(21.6f+(k*72), -4.5f+(l*72)); cb1.lineTo(21.6f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(28.8f+(k*72), -4.5f+(l*72)); cb1.lineTo(28.8f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(36+(k*72), -9+(l*72)); cb1.lineTo(36+(k*72), 9+(l*72)); cb1.stroke();
                            cb1.moveTo(43.2f+(k*72), -4.5f+(l*72)); cb1.lineTo(43.2f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(50.4f+(k*72), -4.5f+(l*72)); cb1.lineTo(50.4f+(k*72), 4.5f+(l*72)); cb1.stroke();		
                            cb1.moveTo(57.6f+(k*72), -4.5f+(l*72)); cb1.lineTo(57.6f+(k*72), 4.5f+(l*72)); cb1.stroke();
                            cb1.moveTo(64.8f+(k*72), -4.5f+(l*72)); cb1.lineTo(64.8f+(k*72), 4.5f+(l*72)); cb1.stroke();
							  
                            //add helvetica to baseFont
                            BaseFont bf1 = BaseFont.createFont(BaseFont.HELVETICA,BaseFont.CP1252,BaseFont.NOT_EMBEDDED);

                        	//label the grid columns along the bottom and the rows along the left edge
                        if (l==0) {
                            // Column numbers sit 7.2 points inside the bottom edge and row numbers
                            // 7.2 points inside the left edge.
                            String rulenox = String.valueOf(k);
                            cb1.setColorFill(new java.awt.Color(173,216,230));
                            cb1.saveState();
                            cb1.beginText();
                            cb1.moveText((72*k)+7.2f, 7.2f );
                            cb1.setFontAndSize(bf1, 12);
                            cb1.showText(rulenox);
                            cb1.endText();
                            cb1.restoreState();}
                        if (k==0) {
                            String rulenoy = String.valueOf(l);
                            cb1.setColorFill(new java.awt.Color(173,216,230));
                            cb1.saveState();
                            cb1.beginText();
                            cb1.moveText(7.2f, (72*l)+7.2f);
                            cb1.setFontAndSize(bf1, 12);
                            cb1.showText(rulenoy);
                            cb1.endText();
                            cb1.restoreState();}

                         //end l
                                     }
                         //end k
                                     }
                         
                                     //end if gridlines
                                     }
                       	
                       	
        	           // step 5: we close the document
                   document.close();
                         
                         //END if-ELSE BREAK: infile is pdf
                         }
                         
                   
                   
                   
                   
              // step 6: create 2nd pdf to accomplish real work of tiling
           
        if (! tilesize.equals("NONE")) {
        	// Each output page is one tile, 72 points per inch; an 8 x 10.5 tile is 576 x 756
        	// points.
        	Document document = new Document(new Rectangle(72*w, 72*h));
        			
        	
        		//****** apply cropping as desired
       			PdfReader reader = new PdfReader(outfile1);
        		
        		// Stage one always writes a single page, so page 1 is the whole scaled image.
        		Rectangle pageSize = reader.getPageSize(1);
        			
        	// Crop margins are inches converted to points and taken in from each side of the page
        	// box; CropL = 0.5 moves the left edge in by 36 points.
        	float llx = pageSize.getLeft() + CropL*72;
        	float lly = pageSize.getBottom() + CropB*72;
        	float urx = pageSize.getRight() -CropR*72;
        	float ury = pageSize.getTop() - CropT*72;        		
        	//****** finish applying crops
           	
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outfile2));
        
        	// Each of the three output files gets the same metadata.
        	document.addTitle(title);
        	document.addSubject(subject);
        	document.addAuthor(author);
        	document.addKeywords(keywords);
        	document.addCreator("ScaleAndTile4d (by Alex Sample)");       	
            
        // Opened after the reader is ready, so a missing or unreadable outfile1 fails before any
        // tile is written.
        document.open();
          		
        PdfContentByte cb  = writer.getDirectContent();
        
        // One imported template is reused for every tile; each tile only shifts where it is drawn.
        PdfImportedPage page = writer.getImportedPage(reader, 1);

        Image img = Image.getInstance(page); 
       	
        // For the imported page these equal the page size in points.
        float imgWidth = img.getWidth();
        float imgHeight = img.getHeight();
        
        // Usable width in inches after cropping: a 1224-point page with 0.5 inch off each side
        // gives 17 - 1 = 16.
        float W = ((imgWidth/72)-(CropL+CropR));
        float H = ((imgHeight/72)-(CropB+CropT));
               
        System.out.println("************************************************");		
        			
        		// Tile counts as floats; W = 16 and w = 8 give I = 2, while W = 16.5 gives I =
        		// 2.0625.
        		float I = (W/w);
        		float J = (H/h);
        	
           		BaseFont bf = BaseFont.createFont(
        					BaseFont.HELVETICA, 
        					BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
        	
        	// Float bounds round partial tiles up, so I = 2.0625 yields columns 0, 1 and 2. Rows
        	// start at the top of the cropped area and work down, and each row is written left to
        	// right.
        	for (int j = 0; j < J; j++ ) {
        	for (int i = 0; i < I; i++ ) {

                // The template is shifted so the cropped area's left edge, moved i tiles to the
                // left, lands at x = 0. Its top edge lands at 72*(j+1)*h, so row 0 shows the top
                // strip. With ury = 792, h = 10.5 and j = 0, the y shift is 756 - 792 = -36.
                cb.addTemplate(page,1,0,0,1,-llx+(72*(-i*w)),-ury+(72*((j+1)*h)));
		
                // Marks are drawn after the page content, so they lie on top of it.
                if (marks==1) {
	 		cb.setColorStroke(new GrayColor(0.2f));
	 		
	 		cb.setLineWidth(2f);
	 		// Each corner gets an X of two 36-point diagonals centered on the corner; only the
	 		// quarter inside the page shows.
	 		cb.moveTo(-18,-18);
	 		cb.lineTo(18,18);
	 		cb.stroke();
	 		cb.moveTo(-18,18);
	 		cb.lineTo(18,-18);
	 		cb.stroke();

	 		// Top-left corner, at the tile height in points.
	 		cb.moveTo(-18,(72*h)-18); 
	 		cb.lineTo(18,(72*h)+18); 
	 		cb.stroke(); 
	 		cb.moveTo(-18,(72*h)+18); 
	 		cb.lineTo(18,(72*h)-18); 
	 		cb.stroke(); 
                                       
	 		// Bottom-right corner, at the tile width in points.
	 		cb.moveTo((72*w)-18,-18); 
	 		cb.lineTo((72*w)+18,18); 
	 		cb.stroke();
	 		cb.moveTo((72*w)-18,18); 
	 		cb.lineTo((72*w)+18,-18); 
	 		cb.stroke(); 
                                       
	 		// Top-right corner.
	 		cb.moveTo((72*w)-18,(72*h)-18); 
	 		cb.lineTo((72*w)+18,(72*h)+18); 
	 		cb.stroke();
	 		cb.moveTo((72*w)-18,(72*h)+18); 
	 		cb.lineTo((72*w)+18,(72*h)-18); 
	 		cb.stroke(); 

 			}
	 										 				
                // draws a thin border around the tile
                if (borders==1){
	 		// A single closed path traces the tile edge in the current stroke settings, the dark
	 		// gray and 2-point width, when marks are also on.
	 		cb.moveTo(0,0); cb.lineTo(72*w,0); 
	 		cb.lineTo(72*w,72*h); 
	 		cb.lineTo(0,72*h); 
	 		cb.lineTo(0,0); cb.stroke(); 
 			}
 		 
                // The label uses 1-based row and column numbers, counted from the top-left tile.
                if (seqnos==1){
                    //code for sequence numbering - just put page no, row, and col

                    int k = i+1;
                    int l = j+1;
                    cb.saveState();
                    cb.beginText();
                    // pageno is the page of the input, not the tile index, so every tile from one
                    // run shows the same p value.
                    String seqno = "p" + pageno + ", row" + l + ", col" + k;
                    cb.moveText(36, (72*h)-36);
                    cb.setFontAndSize(bf, 12);
                    cb.showText(seqno);
                    cb.endText();
                    cb.restoreState();
                         
                }
                         
                // Ends the current tile page; the next tile starts on a fresh page.
                document.newPage();
        	/* end for i*/
                }
        	/* end for j*/
                
                }
                     				
        // the document will not be closed by itself
        document.close();
        }
                         // Reached only when both stages finished, or stage one alone when the
                         // tile size is NONE.
                         return 1; 
        	}
			catch(DocumentException de) {
			// Only the message is printed; the method goes on to return 0, and any output file
			// already started may be incomplete.
			System.err.println(de.getMessage());
			}
			
			catch(IOException ioe) {
			System.err.println(ioe.getMessage());
			}
			
			
       // The failure result checked by the listener.
       return 0;
       	}
        
}
