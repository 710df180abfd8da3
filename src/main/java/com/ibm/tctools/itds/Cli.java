/*
 * Reads an ITDS audit log named on the command line, writes a PDF report beside it, then prints
 * the same statistics to standard output. main builds an AuditLog and calls parse(), storing it in
 * the static log field that every section method and printStdOut later read. The PDF path writes a
 * title page and a summary with two totals tables and three bar charts. It then calls one section
 * method per operation type and a library page, in fixed order, against the same open Document.
 * Each chart is drawn with JFreeChart into an in-memory PNG and embedded as an iText Image; PDF
 * errors are reported and skipped, so printStdOut runs whenever parsing succeeded.
 */
package com.ibm.tctools.itds;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class Cli 
{
    /**
     * Version string shown in the usage text and on the PDF title page.
     */
    private static String version = "0.2c";
    /**
     * Parsed log shared by main, every section method and printStdOut. main assigns it before any
     * of them run, and none of them may be called before parse() has completed.
     */
    private static AuditLog log = null;

    /**
     * Fonts are built once when the class loads and reused for every heading and body chunk. The
     * 26 and 22 point bold fonts serve the title and the section heading; 12 point bold and plain
     * serve captions and body text.
     */
    private static Font Bold26 = FontFactory.getFont("Times-Bold",
					         26);
    private static Font Bold22 = FontFactory.getFont("Times-Bold", 
					         22);
    private static Font Bold12 = FontFactory.getFont("Times-Bold",
					         12);
    private static Font Times12 = FontFactory.getFont("Times", 12);

    /**
     * Takes the audit log path as args[0] and ignores any further arguments. The order is parse
     * first, PDF second, stdout last, because both reports read from the same parsed log.
     */
    public static void main(String args[])
    {
        //make sure the filename was passed on the command line		
	if (args.length == 0)
	{
	    // With no argument the method prints usage and returns before touching any file.
	    System.out.println("ITDS audit log parser version " + version);
	    System.out.println("You must supply the file name to parse on " +
		    	       "the command line, e.g:");
	    System.out.println("java -jar itdsaudit.jar <FILENAME>");
	    System.out.println("");
	    System.out.println("itdsaudit.jar will parse and report (both to" + 
			       " stdout and a pdf file) the absolute and" +
			       " statistical information contained within an" +
			       " ITDS audit log file. Note: the pdf" +
			       " filename is always <FILENAME>.pdf and any" +
			       " existing file with that name will be " +
			       "overwritten.");
	    return;
	}

	/**********************************************************************
	 * Begin audit log parse
	 **********************************************************************/
	try
	{
            // The path is used as given, and the PDF name is derived from the same string by
            // appending .pdf.
            log = new AuditLog(args[0]);
            // parse() must finish before any getter is called. If the file cannot be opened, main
            // returns and neither the PDF nor the stdout report is produced.
            log.parse();
	}
	catch (FileNotFoundException e)
	{
	    // Halting here is required, since without a parsed log there is nothing for either report
	    // to show.
	    System.out.println("Unable to open input file: " + args[0] +
		    	       ". halting execution.  Make sure you " +
			       "quote the filename if it has spaces in it.");
	    return;
	}//catch

	// All PDF work shares one try block, so an exception at any point abandons the rest of the
	// document but still falls through to printStdOut.
	try
	{
	    
	    Document document = new Document();
	    // FileOutputStream truncates an existing file of that name. A nonexistent directory or no
	    // write permission raises FileNotFoundException, which is caught below.
	    PdfWriter.getInstance(document, 
		    new FileOutputStream(args[0] + ".pdf"));
	    // The writer must be attached to the document before open(), and content can only be added
	    // after open().
	    document.open();
	    document.setPageSize(PageSize.LETTER);
	
	    // The eight leading newlines push the title down the first page; it and the version block
	    // below are both right-aligned.
	    Paragraph paragraph = new Paragraph("\n\n\n\n\n\n\n\n" + 
					        "ITDS Audit Log Parser\n",
					        Bold26);					
	    paragraph.setAlignment(Element.ALIGN_RIGHT);
	    document.add(paragraph);

            // The version line starts a new Paragraph, and the file name and timestamp are
            // appended to it, so all three lines form one right-aligned block.
            paragraph = new Paragraph("Version " + version + "\n", Bold12);
            paragraph.add("File Parsed: " + args[0] + "\n");

	    // LONG date and time styles follow the JVM's default locale and time zone, so the stamp's
	    // wording varies between machines.
	    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
						           DateFormat.LONG);
	    String now = df.format(new Date());
	    paragraph.add(now);					
	    paragraph.setAlignment(Element.ALIGN_RIGHT);
	    document.add(paragraph);
	    paragraph.clear();

	    /******************************************************************
	     * Summary Info follows
	     ******************************************************************/
	    paragraph.clear();
	    // The summary starts on a fresh page after the title page.
	    document.newPage();
	    // The heading and the intro text are added as separate paragraphs so that each keeps its
	    // own font and spacing.
	    paragraph.add(new Chunk("Summary", Bold22));			
	    paragraph.setAlignment(Element.ALIGN_LEFT);
	    document.add(paragraph);
			
	    paragraph.clear();
	    paragraph.add(new Chunk("The summary information below provides " +
		    		    "an overview of the transaction types and " +
				    "performance of the directory operations " +
				    "contained within the audit log.  This " +
				    "information can/should be used as a " +
				    "starting point and before/after picture " +
				    "of any tuning operations taken against " +
				    "the directory.\n\n", Times12));			
	    document.add(paragraph);

	    paragraph.clear();
	    paragraph.add(new Chunk("Totals and Averages\n", Bold12));			
	    document.add(paragraph);
	    paragraph.clear();
	    paragraph.add("This section describes the total transactions " +
                          "and their average transaction time.  Note: The " +
        		  "transaction time includes the time necessary to " +
			  "transmit any results to the client and for large " +
			  "transactions (e.g. searches that return thousands " +
			  "of results) it can make the numbers appear " +
			  "excessively large.");			
	    document.add(paragraph);

	    // Chunk.NEWLINE leaves a blank line between the intro text and the table.
	    document.add(Chunk.NEWLINE);

	    //create a new table with the standard params
	    PdfPTable totals = new PdfPTable(3);

	    //build the header row
	    Paragraph head = new Paragraph("Transaction Types and Totals"); 
	    // The header cell spans all three columns. Cells then fill left to right, three per row,
	    // so each operation must add exactly three cells or every following row shifts.
	    PdfPCell c = new PdfPCell(head);
	    c.setColspan(3);
	    totals.addCell(c);
	    totals.addCell("Operation");
	    totals.addCell("Count");
	    totals.addCell("Average (ms)");

	    // Rows come straight from the log's getters, and each count and average is a long rendered
	    // as plain digits.
	    totals.addCell("Binds");
	    totals.addCell(java.lang.Long.toString(log.getTotalBinds()));
	    totals.addCell(java.lang.Long.toString(log.getBindAvg()));

	    totals.addCell("Unbinds");
	    totals.addCell(java.lang.Long.toString(log.getTotalUnbinds()));
	    totals.addCell(java.lang.Long.toString(log.getUnbindAvg()));

	    totals.addCell("Searches");
	    totals.addCell(java.lang.Long.toString(log.getTotalSearches()));
	    totals.addCell(java.lang.Long.toString(log.getSearchAvg()));

	    totals.addCell("Adds");
	    totals.addCell(java.lang.Long.toString(log.getTotalAdds()));
	    totals.addCell(java.lang.Long.toString(log.getAddAvg()));

	    totals.addCell("Deletes");
	    totals.addCell(java.lang.Long.toString(log.getTotalDeletes()));
	    totals.addCell(java.lang.Long.toString(log.getDeleteAvg()));

	    totals.addCell("Modifies");
	    totals.addCell(java.lang.Long.toString(log.getTotalModifies()));
	    totals.addCell(java.lang.Long.toString(log.getModifyAvg()));

	    // The Totals row uses the log's own overall count and average rather than summing the rows
	    // above.
	    totals.addCell("Totals");
	    totals.addCell(java.lang.Long.toString(log.getTransactionCount()));
	    totals.addCell(java.lang.Long.toString(log.getTransactionAvg()));
		    
	    // The table takes two thirds of the available width and is pinned to the left margin.
	    totals.setWidthPercentage(66);
	    totals.setHorizontalAlignment(Element.ALIGN_LEFT);
	    // The table and its caption are added separately, so the caption follows the table rather
	    // than sitting inside it.
	    document.add(totals);

	    paragraph.clear();
	    paragraph.add(new Chunk("Table 1: Totals by type\n\n", Bold12));			
	    document.add(paragraph);

	    //okay here's the neat part - let's add a graphic to the document
	    //first create a jfreechart and then put it into an image
	    paragraph.clear();
	    // Chart pixel size comes from page geometry. For example, if right() returns 576 and
	    // rightMargin() is 36, width is 540 and height is 270, a 2:1 box reused by all three
	    // charts in this method.
	    int width = (int) (document.right() - document.rightMargin());
	    int height = width / 2;

	    // One row key, "totals", with one column key per operation; insertion order sets the bar
	    // order from left to right.
	    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	    dataset.setValue(log.getTotalBinds(), "totals", "binds");
	    dataset.setValue(log.getTotalUnbinds(), "totals", "unbinds");
	    dataset.setValue(log.getTotalSearches(), "totals", "searches");
	    dataset.setValue(log.getTotalAdds(), "totals", "adds");
	    dataset.setValue(log.getTotalDeletes(), "totals", "deletes");
	    dataset.setValue(log.getTotalModifies(), "totals", "modifies");

	    // Arguments give no title, the two axis labels, vertical bars, no legend (there is only
	    // one series), and tooltips and URLs on.
	    JFreeChart chart = 
		ChartFactory.createBarChart3D(null, "Transaction Type", 
				  	      "Totals", dataset, 
		                              PlotOrientation.VERTICAL, 
					      false, true, true); 

	    // The chart is rendered to PNG bytes in memory and handed straight to iText, so no
	    // temporary image file is written.
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	    ChartUtilities.writeChartAsPNG(bos,
			                   chart,
					   width, height);
	    byte[] img = bos.toByteArray();
	    // Image.getInstance works out the image format from the byte contents, which here are PNG.
	    Image pngImg=Image.getInstance(img);
	    document.add(pngImg);

	    paragraph.clear();
	    paragraph.add(new Chunk("Figure 1 Totals by type\n", Bold12));			
	    document.add(paragraph);
	    document.add(Chunk.NEWLINE);

	    //okay, now write out a table of totals with the binds
	    //removed
	    paragraph.clear();
	    paragraph.add("Binds and Unbinds are normally low overhead " +
		          "operations.  If the directory is being used as an " +
			  "authentication source, including these operations " +
			  "can skew the results.  The following table/chart " + 
			  "excludes Binds and Unbinds.");
			
	    document.add(paragraph);
	    document.add(Chunk.NEWLINE);

	    //create a new table with the standard params
		PdfPTable totalsNoBinds = new PdfPTable(3);

	    //build the header row
	    head = new Paragraph("Transaction Types and Totals (w/o Un/Binds)"); 
	    // Same three-column layout as Table 1, but without the bind and unbind rows.
	    c = new PdfPCell(head);
	    c.setColspan(3);
	    totalsNoBinds.addCell(c);
	    totalsNoBinds.addCell("Operation");
	    totalsNoBinds.addCell("Count");
	    totalsNoBinds.addCell("Average (ms)");

	    totalsNoBinds.addCell("Searches");
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getTotalSearches()));
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getSearchAvg()));

	    totalsNoBinds.addCell("Adds");
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getTotalAdds()));
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getAddAvg()));

	    totalsNoBinds.addCell("Deletes");
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getTotalDeletes()));
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getDeleteAvg()));

	    totalsNoBinds.addCell("Modifies");
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getTotalModifies()));
	    totalsNoBinds.addCell(java.lang.Long.toString(log.getModifyAvg()));

	    // These totals come from the log's separate no-bind getters rather than being derived from
	    // the Table 1 figures.
	    totalsNoBinds.addCell("Totals");
	    totalsNoBinds.addCell(java.lang.Long.toString(
					log.getTransactionCountNoBinds()));
	    totalsNoBinds.addCell(java.lang.Long.toString(
					log.getTransactionAvgNoBinds()));

	    totalsNoBinds.setWidthPercentage(66);
	    totalsNoBinds.setHorizontalAlignment(Element.ALIGN_LEFT);
	    document.add(totalsNoBinds);

	    paragraph.clear();
	    paragraph.add(new Chunk("Table 2: Totals by type (w/o Un/Binds)\n\n",
				    Bold12));			
	    document.add(paragraph);
	    paragraph.clear();

	    //okay here's the neat part - let's add a graphic to the document
	    //first create a jfreechart and then put it into an image
	    dataset = new DefaultCategoryDataset();
	    // A fresh dataset is filled here so the bind and unbind bars from Figure 1 do not carry
	    // over; width and height are reused.
	    dataset.setValue(log.getTotalSearches(), "totals", "searches");
	    dataset.setValue(log.getTotalAdds(), "totals", "adds");
	    dataset.setValue(log.getTotalDeletes(), "totals", "deletes");
	    dataset.setValue(log.getTotalModifies(), "totals", "modifies");

	    chart = ChartFactory.createBarChart3D(null, "Transaction Type", 
		                   "Totals", dataset, PlotOrientation.VERTICAL, 
				   false, true, true); 

	    bos = new ByteArrayOutputStream();
    	    ChartUtilities.writeChartAsPNG(bos,
			                   chart,
					   width, height);
	    img = bos.toByteArray();
	    pngImg=Image.getInstance(img);
	    document.add(pngImg);

	    paragraph.clear();
	    paragraph.add(new Chunk("Figure 2 Totals by type (w/o Un/Binds)\n",
				    Bold12));			
	    document.add(paragraph);

	    //okay, now let's write out the total distribution of
	    //transactions/time info
	    document.newPage();
	    // The heading and the explanatory text share one paragraph, and the heading keeps its bold
	    // chunk font.
	    paragraph.clear();
	    paragraph.add(new Chunk("Transaction Distributions\n", Bold12));			
	    paragraph.add("This section shows the distribution (count) of " +
		          "transactions based upon their total duration against" +
		          " time thresholds.  Note: Abnormally long transactions" +
		          " can skew the performance perception of the directory" +
		          " and also point to needed tuning or possibly changes " +
		          "in the client application(s) queries (e.g. wildcard" + 
			  " requests).");
	    document.add(paragraph);
	    document.add(Chunk.NEWLINE);

	    paragraph.clear();
		DefaultCategoryDataset totalDist = new DefaultCategoryDataset();
	    // getTotalDist must return at least ten counts. Indexes 0 to 9 map, in order, to the
	    // ascending second thresholds used as column labels, and the last bucket is labelled
	    // >10.0. A shorter array throws ArrayIndexOutOfBoundsException, which none of the catch
	    // clauses below handle.
	    long[] tBuckets = log.getTotalDist();

	    //now generate the graph
	    totalDist.setValue(tBuckets[0], "totals", "<.01");
	    totalDist.setValue(tBuckets[1], "totals", "<.05");
	    totalDist.setValue(tBuckets[2], "totals", "<.10");
	    totalDist.setValue(tBuckets[3], "totals", "<.20");
	    totalDist.setValue(tBuckets[4], "totals", "<.50");
	    totalDist.setValue(tBuckets[5], "totals", "<1.0");
	    totalDist.setValue(tBuckets[6], "totals", "<2.0");
	    totalDist.setValue(tBuckets[7], "totals", "<5.0");
	    totalDist.setValue(tBuckets[8], "totals", "<10.0");
	    totalDist.setValue(tBuckets[9], "totals", ">10.0");

	    // The category labels are in seconds, while the tables report averages in milliseconds.
	    chart = ChartFactory.createBarChart3D(null, 
			    "Distribution by time (in seconds)", "Totals",
			    totalDist, PlotOrientation.VERTICAL, false, true,
			    true); 
	    bos = new ByteArrayOutputStream();
    	    ChartUtilities.writeChartAsPNG(bos,
			                   chart,
					   width, height);
		img = bos.toByteArray();
	    pngImg=Image.getInstance(img);
	    document.add(pngImg);


	    paragraph.clear();
	    paragraph.add(new Chunk("Figure 3 Distribution by time\n", Bold12));			
	    document.add(paragraph);
		
	    // Each section opens its own page and signals failure by returning false. main does not
	    // check these results, so a failed section leaves the later ones to run. The library page
	    // comes last, and close() then finishes the file.
	    doBinds(document);
	    doUnbinds(document);
	    doAdds(document);
	    doSearches(document);
	    doDeletes(document);
	    doModify(document);
		doLicense(document);
	    document.close();

	}
	catch (FileNotFoundException e)
	{
            // Output-file problems are reported and main continues to the stdout report.
            System.out.println("\n\n\n");
	    System.out.println("Unable to open pdf file for output (make sure" +
		               " you have write privileges where the input file" +
			       " exists).  Continuing with stdout only");
	}
	catch (DocumentException e)
	{
	    // DocumentException can come from any document.add call, and it gets the same message as a
	    // file that could not be opened.
	    System.out.println("Unable to open pdf file for output (make sure" + 
		    	       " you have write privileges where the input" +
			       " file is located).  Continuing with stdout only");
	}
	catch (IOException e)
	{
	    // IOException here comes from PNG encoding or image loading and is reported the same way.
	    System.out.println("Unable to open pdf file for output (make sure" + 
		    	       " you have write privileges where the input" +
			       " file is located).  Continuing with stdout only");
	}

	// Runs both after a finished PDF and after an abandoned one, but never after a failed parse.
	printStdOut();
    }


/**
 * Writes the bind section on a new page: intro text, a ten-bucket duration chart built from
 * getBindDist, and a caption. Returns true on success, or false if iText or PNG encoding fails,
 * leaving whatever was already added in the document.
 */
private static boolean doBinds(Document doc) 
{
	try
	{
      //now add the bind info 
	  doc.newPage();
	  // Recomputed from the document here, giving the same 2:1 ratio as the charts in main.
	  int width = (int) (doc.right() - doc.rightMargin());
	  int height = width / 2;

      Paragraph paragraph = new Paragraph();

	  paragraph.add(new Chunk("Bind Summaries\n\n", Bold12));			
      paragraph.add("The following charts/tables show information on binds" +
                    " performed against the directory.  Depending upon " + 
                    "when the audit log was run (e.g. the client app was " +
                    "already connected) or what role the directory is " +
                    "providing (e.g. authentication engine) there may be " +
                    "no, minimal or large quantities of binds\n"); 
      doc.add(paragraph);
      doc.add(Chunk.NEWLINE);

      paragraph.clear();
	  DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      // Same ten-bucket contract as the overall distribution: indexes 0 to 9 in ascending
      // threshold order, and a shorter array throws.
      long[] values = log.getBindDist();

	  //now generate the graph
	  dataset.setValue(values[0], "totals", "<.01");
	  dataset.setValue(values[1], "totals", "<.05");
	  dataset.setValue(values[2], "totals", "<.10");
	  dataset.setValue(values[3], "totals", "<.20");
	  dataset.setValue(values[4], "totals", "<.50");
	  dataset.setValue(values[5], "totals", "<1.0");
	  dataset.setValue(values[6], "totals", "<2.0");
	  dataset.setValue(values[7], "totals", "<5.0");
	  dataset.setValue(values[8], "totals", "<10.0");
	  dataset.setValue(values[9], "totals", ">10.0");

	  JFreeChart chart = ChartFactory.createBarChart3D(null, "Distribution " +
			       		     "by time (in seconds)", "Totals",
			      		     dataset, PlotOrientation.VERTICAL, false,
				 		     true, true); 

	  // Same in-memory PNG route as in main, with no legend and one series.
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ChartUtilities.writeChartAsPNG(bos, chart, width, height);
	  byte[] img = bos.toByteArray();
	  Image pngImg=Image.getInstance(img);
	  doc.add(pngImg);

	  paragraph.clear();
	  // The caption is added after the image so it sits below the chart.
	  paragraph.add(new Chunk("Bind distribution by time\n", Bold12));			
	  doc.add(paragraph);
	  return true;
    }
	catch (DocumentException e)
	{
	  return false;
	}
	catch (IOException e)
	{
	  return false;
	}
}


/**
 * Same layout and error handling as doBinds, charting getUnbindDist instead.
 */
private static boolean doUnbinds(Document doc)
{
	try
	{
      	//now add the unbind info 
	  doc.newPage();
	  int width = (int) (doc.right() - doc.rightMargin());
	  int height = width / 2;

      Paragraph paragraph = new Paragraph();
	  paragraph.add(new Chunk("Unbind Summaries\n", Bold12));			
      paragraph.add("The following charts/tables show information on " +
                    "unbinds performed against the directory.  Depending " +
                    "upon when the audit log was run (e.g. the client app " +
                    "was already connected) or what role the directory is " +
                    "providing (e.g. authentication engine) there may be " +
                    "no, minimal or large quantities of unbinds\n"); 
      doc.add(paragraph);
      doc.add(Chunk.NEWLINE);

      paragraph.clear();
	  DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      long[] values = log.getUnbindDist();

	  //now generate the graph
	  dataset.setValue(values[0], "totals", "<.01");
	  dataset.setValue(values[1], "totals", "<.05");
	  dataset.setValue(values[2], "totals", "<.10");
	  dataset.setValue(values[3], "totals", "<.20");
	  dataset.setValue(values[4], "totals", "<.50");
	  dataset.setValue(values[5], "totals", "<1.0");
	  dataset.setValue(values[6], "totals", "<2.0");
	  dataset.setValue(values[7], "totals", "<5.0");
	  dataset.setValue(values[8], "totals", "<10.0");
	  dataset.setValue(values[9], "totals", ">10.0");

	  JFreeChart chart = ChartFactory.createBarChart3D(null, "Distribution " +
			       		     "by time (in seconds)", "Totals",
			      		     dataset, PlotOrientation.VERTICAL, false,
				 		     true, true); 

	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ChartUtilities.writeChartAsPNG(bos, chart, width, height);
	  byte[] img = bos.toByteArray();
	  Image pngImg=Image.getInstance(img);
	  doc.add(pngImg);

	  paragraph.clear();
	  paragraph.add(new Chunk("Unbind distribution by time\n", Bold12));			
	  doc.add(paragraph);
	  return true;
    }
	catch (DocumentException e)
	{
	  return false;
	}
	catch (IOException e)
	{
	  return false;
	}

}


/**
 * Same structure as doBinds, for add operations, charting getAddDist.
 */
private static boolean doAdds(Document doc)
{
	try
	{
      	//now add the add info 
	  doc.newPage();
	  int width = (int) (doc.right() - doc.rightMargin());
	  int height = width / 2;

      Paragraph paragraph = new Paragraph();
	  paragraph.add(new Chunk("Add Summaries\n", Bold12));			
      paragraph.add("The following charts/tables show information on" +
                    " adds performed against the directory.  Adds " + 
                    "can have a significant impact on the performance " +
                    "of the directory since they can cause a cache reload\n"); 
      doc.add(paragraph);
      doc.add(Chunk.NEWLINE);

      paragraph.clear();
	  DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      long[] values = log.getAddDist();

	  //now generate the graph
	  dataset.setValue(values[0], "totals", "<.01");
	  dataset.setValue(values[1], "totals", "<.05");
	  dataset.setValue(values[2], "totals", "<.10");
	  dataset.setValue(values[3], "totals", "<.20");
	  dataset.setValue(values[4], "totals", "<.50");
	  dataset.setValue(values[5], "totals", "<1.0");
	  dataset.setValue(values[6], "totals", "<2.0");
	  dataset.setValue(values[7], "totals", "<5.0");
	  dataset.setValue(values[8], "totals", "<10.0");
	  dataset.setValue(values[9], "totals", ">10.0");

	  JFreeChart chart = ChartFactory.createBarChart3D(null, "Distribution " +
			       		     "by time (in seconds)", "Totals",
			      		     dataset, PlotOrientation.VERTICAL, false,
				 		     true, true); 

	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ChartUtilities.writeChartAsPNG(bos, chart, width, height);
	  byte[] img = bos.toByteArray();
	  Image pngImg=Image.getInstance(img);
	  doc.add(pngImg);

	  paragraph.clear();
	  paragraph.add(new Chunk("Add distribution by time\n", Bold12));			
	  doc.add(paragraph);
	  return true;
    }
	catch (DocumentException e)
	{
	  return false;
	}
	catch (IOException e)
	{
	  return false;
	}
}

/**
 * Search section: a duration chart like the other sections, followed by search analytics that
 * appear only when the log recorded at least one search.
 */
private static boolean doSearches(Document doc)
{
	try
	{
      	//now add the search info 
	  doc.newPage();
	  int width = (int) (doc.right() - doc.rightMargin());
	  int height = width / 2;

      Paragraph paragraph = new Paragraph();
	  paragraph.add(new Chunk("Search Summaries\n", Bold12));			
      paragraph.add("The following charts/tables show information" +
                    " on the searches peformend against the directory." +
	                " Immediately following the chart, we display " +
                    "the search query of the longest transaction and " +
                    "the attribute totals used in all searches.  " +
                    "Note: Look for wildcard or complex queries in " +
                    "order to determine the optimizations required\n"); 

      doc.add(paragraph);
      doc.add(Chunk.NEWLINE);

      paragraph.clear();
	  DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      long[] values = log.getSearchDist();

	  //now generate the graph
	  dataset.setValue(values[0], "totals", "<.01");
	  dataset.setValue(values[1], "totals", "<.05");
	  dataset.setValue(values[2], "totals", "<.10");
	  dataset.setValue(values[3], "totals", "<.20");
	  dataset.setValue(values[4], "totals", "<.50");
	  dataset.setValue(values[5], "totals", "<1.0");
	  dataset.setValue(values[6], "totals", "<2.0");
	  dataset.setValue(values[7], "totals", "<5.0");
	  dataset.setValue(values[8], "totals", "<10.0");
	  dataset.setValue(values[9], "totals", ">10.0");

	  JFreeChart chart = ChartFactory.createBarChart3D(null, "Distribution " +
			       		     "by time (in seconds)", "Totals",
			      		     dataset, PlotOrientation.VERTICAL, false,
				 		     true, true); 

	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ChartUtilities.writeChartAsPNG(bos, chart, width, height);
	  byte[] img = bos.toByteArray();
	  Image pngImg=Image.getInstance(img);
	  doc.add(pngImg);

	  paragraph.clear();
	  paragraph.add(new Chunk("Search distribution by time\n", Bold12));			
	  doc.add(paragraph);
	  // A blank line separates the chart caption from the analytics block.
	  doc.add(Chunk.NEWLINE);

	  //add some search analytics
      paragraph.clear();
	  //if we have searches, write out the longest search
	  if (log.getTotalSearches() != 0)
	  {
	    // Each element becomes its own line through string concatenation, which calls toString.
	    // When the Vector is null, the heading and duration line are skipped too, and the
	    // paragraph added below is empty.
	    Vector text = log.getLongestSearchText();
	    if (text != null)
	    {
	      paragraph.add(new Chunk("Longest Search Text\n", Bold12));			
	      paragraph.add("Longest Search (time in Milliseconds) = " + 
                    log.getSearchLongest() + "\n");
	      for(int i = 0; i < text.size(); i++)
	      {
	        paragraph.add(text.get(i) + "\n");
	      }
	    }
	    // Added whatever the lookup produced, then cleared so the attribute block starts empty.
	    doc.add(paragraph);
	    paragraph.clear();
	    doc.add(Chunk.NEWLINE);

        // Expects a non-null Vector, and each element is cast to String, so a non-String element
        // throws ClassCastException. An empty Vector still prints the heading but no count or
        // list.
        text = log.getFilterAttributes();
	    paragraph.add(new Chunk("Filter Attributes Used\n", Bold12));			
        if (text.size() != 0)
        {
	      paragraph.add("Total # of Attributes used in search filters = " +
	                text.size() + "\n");
          for (int i = 0; i < text.size(); i++)
          {
	        paragraph.add((String) text.get(i) + "\n");
          }//for
        }//if
	  }
	  else
	  {
        paragraph.add("No search information found\n");
 	  }
      // Adds either the filter-attribute block or the no-search message, whichever branch filled
      // the paragraph.
      doc.add(paragraph);
      return true;
    }
	catch (DocumentException e)
	{
	  return false;
	}
	catch (IOException e)
	{
	  return false;
	}
}

/**
 * Delete section, following the same pattern as doBinds and charting getDeleteDist.
 */
private static boolean doDeletes(Document doc)
{
	try
	{
      //now add the delete info 
	  doc.newPage();
	  int width = (int) (doc.right() - doc.rightMargin());
	  int height = width / 2;


      Paragraph paragraph = new Paragraph();
	  paragraph.add(new Chunk("Delete Summaries\n", Bold12));			
      paragraph.add("The following charts/tables show information on" +
                    " deletes performed against the directory.\n"); 
      doc.add(paragraph);
      doc.add(Chunk.NEWLINE);

      paragraph.clear();
	  DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      long[] values = log.getDeleteDist();

	  //now generate the graph
	  dataset.setValue(values[0], "totals", "<.01");
	  dataset.setValue(values[1], "totals", "<.05");
	  dataset.setValue(values[2], "totals", "<.10");
	  dataset.setValue(values[3], "totals", "<.20");
	  dataset.setValue(values[4], "totals", "<.50");
	  dataset.setValue(values[5], "totals", "<1.0");
	  dataset.setValue(values[6], "totals", "<2.0");
	  dataset.setValue(values[7], "totals", "<5.0");
	  dataset.setValue(values[8], "totals", "<10.0");
	  dataset.setValue(values[9], "totals", ">10.0");

	  JFreeChart chart = ChartFactory.createBarChart3D(null, "Distribution " +
			       		     "by time (in seconds)", "Totals",
			      		     dataset, PlotOrientation.VERTICAL, false,
				 		     true, true); 

	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ChartUtilities.writeChartAsPNG(bos, chart, width, height);
	  byte[] img = bos.toByteArray();
	  Image pngImg=Image.getInstance(img);
	  doc.add(pngImg);

	  paragraph.clear();
	  paragraph.add(new Chunk("Delete distribution by time\n", Bold12));			
	  doc.add(paragraph);
	  return true;
    }
	catch (DocumentException e)
	{
	  return false;
	}
	catch (IOException e)
	{
	  return false;
	}
}


/**
 * Modify section, following the same pattern and charting getModifyDist.
 */
private static boolean doModify(Document doc)
{
	try
	{
      	//now add the modify info 
	  doc.newPage();
	  int width = (int) (doc.right() - doc.rightMargin());
	  int height = width / 2;

      Paragraph paragraph = new Paragraph();
	  paragraph.add(new Chunk("Modify Summaries\n", Bold12));			
      paragraph.add("The following charts/tables show information on" +
                    " modifies performed against the directory.  \n"); 
      doc.add(paragraph);
      doc.add(Chunk.NEWLINE);

      paragraph.clear();
	  DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      long[] values = log.getModifyDist();

	  //now generate the graph
	  dataset.setValue(values[0], "totals", "<.01");
	  dataset.setValue(values[1], "totals", "<.05");
	  dataset.setValue(values[2], "totals", "<.10");
	  dataset.setValue(values[3], "totals", "<.20");
	  dataset.setValue(values[4], "totals", "<.50");
	  dataset.setValue(values[5], "totals", "<1.0");
	  dataset.setValue(values[6], "totals", "<2.0");
	  dataset.setValue(values[7], "totals", "<5.0");
	  dataset.setValue(values[8], "totals", "<10.0");
	  dataset.setValue(values[9], "totals", ">10.0");

	  JFreeChart chart = ChartFactory.createBarChart3D(null, "Distribution " +
			       		     "by time (in seconds)", "Totals",
			      		     dataset, PlotOrientation.VERTICAL, false,
				 		     true, true); 

	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ChartUtilities.writeChartAsPNG(bos, chart, width, height);
	  byte[] img = bos.toByteArray();
	  Image pngImg=Image.getInstance(img);
	  doc.add(pngImg);

	  paragraph.clear();
	  paragraph.add(new Chunk("Modify distribution by time\n", Bold12));			
	  doc.add(paragraph);
	  return true;
    }
	catch (DocumentException e)
	{
	  return false;
	}
	catch (IOException e)
	{
	  return false;
	}

}


/**
 * Final page naming the charting and PDF libraries. Only DocumentException can arise here, because
 * no chart is drawn.
 */
private static boolean doLicense(Document doc) 
{
	try
	{
	  doc.newPage();

      Paragraph paragraph = new Paragraph();
	  paragraph.add(new Chunk("Libraries\n", Bold12));			
      paragraph.add("This application uses the following libraries\n"); 
      paragraph.add("*******************************\n");
      paragraph.add("*  JFREECHART: Version 1.0.4  *\n");
      paragraph.add("*******************************\n");
      paragraph.add("(C)opyright 2000-2007, by Object Refinery Limited " +
	            "and Contributors.\n");
      doc.add(Chunk.NEWLINE); 
      doc.add(Chunk.NEWLINE); 

      paragraph.add("*******************************\n");
      paragraph.add("*  iText       Version 2.0    *\n");
      paragraph.add("*******************************\n");
      paragraph.add("iText Library - Copyright (C) 1999-2007 by Bruno " + 
                    "Lowagie and Paulo Soares. All Rights Reserved.");

      // All library lines sit in one paragraph, which is added to the document only at this point.
      doc.add(paragraph); 
      doc.add(Chunk.NEWLINE); 

      paragraph.clear();
      return true;
    }
	catch (DocumentException e)
	{
	  return false;
	}

}


    /**
     * Prints the plain-text report from the same parsed log. Unlike the PDF, it also includes
     * total transaction time and the counts for unknown operations.
     */
    private static void printStdOut()
    {
        System.out.println("\n-------------------------- Totals -------------------------");
        // The label warns that this figure is not elapsed clock time; the log itself formats it as
        // hh:mm:ss.sss.
        System.out.println("Total TransactionTime (hh:mm:ss.sss)     = " + log.getTotalTimeString() + " Note: Not clock time");
        System.out.println("Total Number of Transactions             = " + log.getTransactionCount());
        System.out.println("Average Transaction time in Milliseconds = " + log.getTransactionAvg());

        System.out.println("\n-------------------------- Binds --------------------------");
        System.out.println("Total Number of Binds                    = " + log.getTotalBinds());
        System.out.println("Average Bind time in Milliseconds        = " + log.getBindAvg());

        System.out.println("\n-------------------------- Unbinds ------------------------");
        System.out.println("Total Number of Unbinds                  = " + log.getTotalUnbinds());
        System.out.println("Average Unbind time in Milliseconds      = " + log.getUnbindAvg());

        System.out.println("\n-------------------------- Searches ------------------------");
        System.out.println("Total Number of Searches                 = " + log.getTotalSearches());
        System.out.println("Average Search time in Milliseconds      = " + log.getSearchAvg());
        // The longest search duration prints even when there were no searches; only the text and
        // attribute lines below depend on a non-zero count.
        System.out.println("Longest Search (time in Milliseconds)    = " + log.getSearchLongest());
        // Mirrors the PDF search analytics. The block is skipped when the count is zero, the text
        // when the Vector is null, and the attribute list when it is empty.
        if (log.getTotalSearches() != 0)
        {
            Vector text = log.getLongestSearchText();
            if (text != null)
            {
                System.out.println("Longest Search text"); 
                for(int i = 0; i < text.size(); i++)
                {
                    System.out.println(text.get(i)); 
                }
            }
            System.out.println(""); 
            text = log.getFilterAttributes();
            // Same precondition as in doSearches: a non-null Vector whose elements are all
            // Strings.
            if (text.size() != 0)
            {
                System.out.println("Total # of Attributes used in search filters = " + text.size());
                for (int i = 0; i < text.size(); i++)
                {
                    System.out.println((String) text.get(i));
                }//for
            }//if
        }

        System.out.println("\n-------------------------- Adds -----------------------------");
        System.out.println("Total Number of Adds                     = " + log.getTotalAdds());
        System.out.println("Average Add time in Milliseconds         = " + log.getAddAvg());

        System.out.println("\n-------------------------- Deletes --------------------------");
        System.out.println("Total Number of Deletes                  = " + log.getTotalDeletes());
        System.out.println("Average Delete time in Milliseconds      = " + log.getDeleteAvg());

        System.out.println("\n-------------------------- Modifies --------------------------");
        System.out.println("Total Number of Modifies                 = " + log.getTotalModifies());
        System.out.println("Average Modify time in Milliseconds      = " + log.getModifyAvg());

        // Unknown operations appear only here, never in the PDF tables or charts.
        System.out.println("\n-------------------------- Unknowns --------------------------");
        System.out.println("Total Number of Unknown                  = " + log.getTotalUnknowns());
        System.out.println("Average Unknown time in Milliseconds     = " + log.getUnknownAvg());

        System.out.println("\n\n\n");
	// The library notice matches the last page of the PDF.
	System.out.println("This application uses the following libraries");
        System.out.println("*******************************");
        System.out.println("*  JFREECHART: Version 1.0.4  *");
        System.out.println("*******************************");
        System.out.println("(C)opyright 2000-2007, by Object Refinery Limited and Contributors.");

        System.out.println("*******************************");
        System.out.println("*  iText       Version 2.0    *");
        System.out.println("*******************************");
        System.out.println("iText Library - Copyright (C) 1999-2007 by Bruno Lowagie and Paulo Soares. All Rights Reserved.");
    }//printStdOut

}
