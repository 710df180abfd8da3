/*
 * Builds small audit logs, writes each to a fresh temporary file, runs AuditLog.parse on it and
 * checks what the getters report. Helper header builds one operation line, and its duration is the
 * logged time minus the received time, so each test sets durations in milliseconds through the
 * timestamps it passes.
 */
package com.ibm.tctools.itds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parsing and counting rules that the reports rest on, on logs written to a temporary folder.
 */
public class AuditLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A timestamp in the form the audit log writes, e.g. t( "22.500" ) for 10:15:22.500.
	 */
	private static String t( String seconds ) {
		return "2006-07-26-10:15:" + seconds + "-06:00DST";
	}

	private static String header( String op, String received, String logged ) {
		// A header line joins its fields with "--" and begins with the tag "AuditV3--", so
		// dropping its first 9 characters leaves a line with no tag.
		return "AuditV3--" + logged + "--V3 " + op + "--bindDN: cn=root--client: 127.0.0.1:41425--connectionID: 1--received: "
				+ received + "--Success";
	}

	private AuditLog parse( String[] lines ) throws Exception {
		File file = tmp.newFile();
		FileWriter out = new FileWriter( file );
		for ( int i = 0; i < lines.length; i++ ) {
			out.write( lines[i] + "\n" );
		}
		// Closing flushes the writer, so AuditLog reads every line when it opens the file by path.
		out.close();
		AuditLog log = new AuditLog( file.getPath() );
		log.parse();
		return log;
	}

	@Test
	public void averagesTruncateAndNoBindTotalsLeaveOutBindsAndUnbinds() throws Exception {
		AuditLog log = parse( new String[] {
				header( "Bind", t( "22.000" ), t( "22.020" ) ),
				header( "Unbind", t( "22.000" ), t( "22.010" ) ),
				header( "Search", t( "22.000" ), t( "22.030" ) ),
				header( "Search", t( "22.000" ), t( "22.004" ) ),
				header( "Add", t( "22.000" ), t( "22.045" ) ),
				header( "Compare", t( "22.000" ), t( "22.007" ) ) } );
		assertEquals( 6, log.getTransactionCount() );
		// All six operations count: 20+10+30+4+45+7 = 116 ms, and 116/6 gives 19 because the
		// fraction is dropped.
		assertEquals( 116 / 6, log.getTransactionAvg() );
		assertEquals( 4, log.getTransactionCountNoBinds() );
		// Without the 20 ms bind and the 10 ms unbind, 86 ms over four operations gives 21, not
		// 21.5.
		assertEquals( 86 / 4, log.getTransactionAvgNoBinds() );
		assertEquals( 2, log.getTotalSearches() );
		assertEquals( 17, log.getSearchAvg() );
		// Compare has no category of its own, so it is counted as unknown.
		assertEquals( 1, log.getTotalUnknowns() );
		assertEquals( 7, log.getUnknownAvg() );
		assertEquals( 0, log.getTotalDeletes() );
		// An empty category reports an average of 0 instead of failing on a zero divisor.
		assertEquals( 0, log.getDeleteAvg() );
	}

	@Test
	public void headerFormsAreAllRead() throws Exception {
		AuditLog log = parse( new String[] {
				// no AuditV3 tag, "--V" at offset 29
				header( "Search", "2006-07-26-10:15:22.000-06:00", "2006-07-26-10:15:22.005-06:00" ).substring( 9 ),
				// no AuditV3 tag, "--V" at offset 32
				header( "Delete", t( "22.000" ), t( "22.007" ) ).substring( 9 ),
				header( "Modify", t( "22.000" ), t( "22.009" ) ).replaceFirst( "AuditV3", "AuditV2" ),
				// six-digit fraction with a 'T' between date and time
				header( "Add", "2012-03-14T10:26:49.833111-05:00", "2012-03-14T10:26:49.953288-05:00" ) } );
		assertEquals( 4, log.getTransactionCount() );
		assertEquals( 1, log.getTotalSearches() );
		assertEquals( 5, log.getSearchAvg() );
		assertEquals( 1, log.getTotalDeletes() );
		assertEquals( 7, log.getDeleteAvg() );
		assertEquals( 1, log.getTotalModifies() );
		assertEquals( 9, log.getModifyAvg() );
		assertEquals( 1, log.getTotalAdds() );
		// Six-digit fractions still give whole milliseconds: 49.953288 minus 49.833111 is 120 ms.
		assertEquals( 120, log.getAddAvg() );
	}

	@Test
	public void longestSearchKeepsItsOwnLinesAndTheEarliestOfATie() throws Exception {
		String longest = header( "Search", t( "22.000" ), t( "22.090" ) );
		AuditLog log = parse( new String[] {
				"filter: (before=header)",
				header( "Search", t( "22.000" ), t( "22.040" ) ),
				"filter: (cn=a*)",
				"",
				longest,
				"",
				"filter: (sn=b*)",
				header( "Search", t( "22.000" ), t( "22.090" ) ),
				"filter: (uid=c*)" } );
		assertEquals( 3, log.getTransactionCount() );
		assertEquals( 90, log.getSearchLongest() );
		// The 90 ms tie keeps the first search. Its text is the header plus the next filter line,
		// and the blank line between them is skipped.
		assertEquals( new Vector( Arrays.asList( new String[] { longest, "filter: (sn=b*)" } ) ),
				log.getLongestSearchText() );
		// Three attribute entries are reported for these four filter lines.
		assertEquals( 3, log.getFilterAttributes().size() );
	}

	@Test
	public void distributionBucketEdges() throws Exception {
		AuditLog log = parse( new String[] {
				header( "Search", t( "22.000" ), t( "22.010" ) ),
				header( "Search", t( "22.000" ), t( "22.011" ) ),
				header( "Search", t( "22.000" ), t( "32.001" ) ),
				header( "Bind", t( "22.000" ), t( "22.050" ) ) } );
		// 10 ms falls in the first bucket and 11 ms in the second, so 10 is the inclusive upper
		// edge of the first bucket. 10001 ms lands in the last of the ten buckets.
		assertArrayEquals( new long[] { 1, 1, 0, 0, 0, 0, 0, 0, 0, 1 }, log.getSearchDist() );
		assertArrayEquals( new long[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 }, log.getBindDist() );
		// The total distribution adds every operation type, including the 50 ms bind in the second
		// bucket.
		assertArrayEquals( new long[] { 1, 2, 0, 0, 0, 0, 0, 0, 0, 1 }, log.getTotalDist() );
	}

	@Test
	public void filterAttributesAreLowercasedAndCounted() throws Exception {
		AuditLog log = parse( new String[] {
				header( "Search", t( "22.000" ), t( "22.001" ) ),
				"filter: (&(SN=r*)(uid=a*))",
				header( "Search", t( "22.000" ), t( "22.001" ) ),
				"filter: (!(sn=AAAA))",
				header( "Search", t( "22.000" ), t( "22.001" ) ),
				"filter: (|(&(objectClass=Car)(age>=5)))" } );
		// Attribute names are lowercased before counting, so SN and sn count together as sn = 2.
		// The operators and the values are not taken as names. The comparison uses sets, so the
		// order of the entries does not matter.
		assertEquals( new HashSet( Arrays.asList( new String[] {
				"Attribute = sn Attribute count = 2",
				"Attribute = uid Attribute count = 1",
				"Attribute = objectclass Attribute count = 1",
				"Attribute = age Attribute count = 1" } ) ), new HashSet( log.getFilterAttributes() ) );
	}

	@Test
	public void totalTimeStringFoldsDaysIntoHoursUnpadded() throws Exception {
		AuditLog log = parse( new String[] {
				header( "Search", "2006-07-25-09:00:00.000-06:00DST", "2006-07-26-10:01:01.001-06:00DST" ) } );
		// The gap is one day, one hour, one minute, one second and one millisecond: 86400000 +
		// 3600000 + 60000 + 1000 + 1 = 90061001 ms.
		assertEquals( 90061001, log.getTotalTime() );
		// The day becomes 24 more hours, giving 25, and minutes, seconds and milliseconds are
		// printed without zero padding.
		assertEquals( "25:1:1.1", log.getTotalTimeString() );
	}
}
