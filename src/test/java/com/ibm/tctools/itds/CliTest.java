/*
 * Runs Cli.main with the arguments a user would give, captures what it prints and checks the PDF
 * it writes beside the log. The sample log is copied from the classpath into the temporary folder,
 * so the report at the log path plus ".pdf" lands there too and is removed with the folder. PDF
 * text is read straight from the page content streams.
 */
package com.ibm.tctools.itds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Cli.main as a user starts it, on a copy of the sample audit log.
 */
public class CliTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs main and returns what it printed.
	 */
	private String run( String[] args ) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush sends each println to the buffer before the buffer is read.
		System.setOut( new PrintStream( bytes, true ) );
		try {
			Cli.main( args );
		} finally {
			// Restoring System.out in finally keeps a failing main from leaving later output
			// captured in this buffer.
			System.setOut( out );
		}
		return bytes.toString();
	}

	private File sampleLog() throws Exception {
		File log = new File( tmp.getRoot(), "sample-audit.log" );
		InputStream in = getClass().getResourceAsStream( "/sample-audit.log" );
		Files.copy( in, log.toPath() );
		in.close();
		return log;
	}

	/**
	 * The text shown in the document, one "|" after each string drawn.
	 */
	private String pdfText( File pdf ) throws Exception {
		PdfReader reader = new PdfReader( pdf.getPath() );
		StringBuffer text = new StringBuffer();
		for ( int page = 1; page <= reader.getNumberOfPages(); page++ ) {
			// The pattern matches the string operand of each Tj text operator in the raw content.
			// ISO-8859-1 maps each byte to one char, and the lazy group stops at the first ")Tj".
			// Parentheses inside strings stay escaped, which is why the expected text contains
			// "\(".
			Matcher m = Pattern.compile( "\\((.*?)\\)Tj" ).matcher( new String( reader.getPageContent( page ), "ISO-8859-1" ) );
			while ( m.find() ) {
				text.append( m.group( 1 ) ).append( "|" );
			}
		}
		reader.close();
		return text.toString();
	}

	@Test
	public void noArgumentPrintsUsageOnly() {
		String out = run( new String[0] );
		assertTrue( out.contains( "java -jar itdsaudit.jar <FILENAME>" ) );
		assertFalse( out.contains( "Totals" ) );
	}

	@Test
	public void missingInputIsReportedAndNothingWritten() {
		File log = new File( tmp.getRoot(), "missing.log" );
		String out = run( new String[] { log.getPath() } );
		assertTrue( out.startsWith( "Unable to open input file: " + log.getPath() ) );
		assertFalse( out.contains( "Totals" ) );
		// The temporary folder stays empty, so neither a PDF nor the missing input file was
		// created.
		assertEquals( 0, tmp.getRoot().list().length );
	}

	@Test
	public void logWritesPdfReport() throws Exception {
		File log = sampleLog();
		run( new String[] { log.getPath() } );
		File pdf = new File( log.getPath() + ".pdf" );
		byte[] head = new byte[4];
		InputStream in = Files.newInputStream( pdf.toPath() );
		in.read( head );
		in.close();
		// A PDF file begins with the four bytes "%PDF".
		assertEquals( "%PDF", new String( head, "ISO-8859-1" ) );

		String summary = pdfText( pdf );
		// The first table counts all 14 operations, and the 801 ms total over 14 gives 57.
		assertTrue( summary, summary.contains( "Transaction Types and Totals|Operation|Count|Average \\(ms\\)|"
				+ "Binds|2|15|Unbinds|2|3|Searches|3|134|Adds|2|60|Deletes|2|69|Modifies|2|40|Totals|14|57|" ) );
		// A second table leaves out the two binds and two unbinds, so 10 operations remain with an
		// average of 76 ms.
		assertTrue( summary, summary.contains( "Modifies|2|40|Totals|10|76|" ) );
	}

	@Test
	public void logPrintsStdoutReport() throws Exception {
		String out = run( new String[] { sampleLog().getPath() } );
		String[] expected = {
				"Total TransactionTime (hh:mm:ss.sss)     = 0:0:0.801 Note: Not clock time",
				"Total Number of Transactions             = 14",
				"Average Transaction time in Milliseconds = 57",
				"Total Number of Binds                    = 2",
				"Average Bind time in Milliseconds        = 15",
				"Total Number of Unbinds                  = 2",
				"Average Unbind time in Milliseconds      = 3",
				"Total Number of Searches                 = 3",
				"Average Search time in Milliseconds      = 134",
				"Longest Search (time in Milliseconds)    = 350",
				"Longest Search text\nAuditV3--2006-07-26-10:15:23.950-06:00DST--V3 Search--",
				"filter: (|(sn=smi*)(cn=*smith*))\nattributes: cn\n",
				"Total # of Attributes used in search filters = 4",
				"Attribute = uid Attribute count = 2",
				"Attribute = objectclass Attribute count = 1",
				"Total Number of Adds                     = 2",
				"Average Add time in Milliseconds         = 60",
				"Total Number of Deletes                  = 2",
				"Average Delete time in Milliseconds      = 69",
				"Total Number of Modifies                 = 2",
				"Average Modify time in Milliseconds      = 40",
				"Total Number of Unknown                  = 1",
				"Average Unknown time in Milliseconds     = 25" };
		for ( int i = 0; i < expected.length; i++ ) {
			// Each line is checked on its own with contains, so the order of the lines and any
			// lines between them are not tested.
			assertTrue( expected[i], out.contains( expected[i] ) );
		}
	}

	@Test
	public void blockedPdfStillPrintsStdoutReport() throws Exception {
		File log = sampleLog();
		// A directory at the PDF path makes writing the report fail.
		new File( log.getPath() + ".pdf" ).mkdir();
		String out = run( new String[] { log.getPath() } );
		int notice = out.indexOf( "Continuing with stdout only" );
		assertTrue( out, notice >= 0 );
		// The notice comes first, and the stdout report still follows it.
		assertTrue( out.indexOf( "Total Number of Transactions             = 14" ) > notice );
	}
}
