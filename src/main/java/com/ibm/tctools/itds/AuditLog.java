package com.ibm.tctools.itds;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Parses, slices, and dices audit trails
 * 
 *
 */
public class AuditLog {
	/**
	 * Per-name statistics, keyed by the lowercased bind name with "unknown" standing in for a
	 * missing one; allTransactions holds the same transactions pooled together.
	 */
	private HashMap bindStats = new HashMap();
	
	private BindStats allTransactions = new BindStats();
	/**
	 * Opened by the constructor and closed by parse when the file has been read through, so parse
	 * reads the file only once.
	 */
	private BufferedReader in;
	/**
	 * The transaction still taking lines; it is flushed into the statistics when the next header
	 * arrives or the file ends.
	 */
	private Transaction currentTransaction = null;

	
	/**
	 * Creates a new AuditLog object
	 * @param filename	The name of the file that contains the audit log
	 * @throws FileNotFoundException	Thrown if the named file cannot be found
	 */
	AuditLog( String filename ) throws FileNotFoundException {
		in = new BufferedReader( new FileReader( filename ) );
	}
	
	
	/**
	 * Reads the audit trail file and creates a series of 
	 * Transaction objects to represent the transactions recorded in
	 * the audit log.
	 * 
	 * 
	 */
	public void parse() {
		try {	
			String str;
			
			while(  (str = in.readLine()) != null ) {

				// do some massaging to deal with the fact that some
				// entries don't start with the appropriate verison text
				if( str.indexOf( "--V", 29 ) == 29 ) {
					if( str.indexOf( "AuditV" ) != 0 ) {
						str = new StringBuffer( "AuditV3--" ).append( str ).toString();
					}
					
				}

				// Same adjustment for lines whose "--V" starts at offset 32; the "AuditV" check
				// keeps a line that already has the tag from being prefixed again.
				if( str.indexOf( "--V", 32 ) == 32  ) {
					if ( str.indexOf( "AuditV" ) != 0 ) {
						str = new StringBuffer( "AuditV3--" ).append( str ).toString();
					}
				}

				// A header line closes the previous transaction before a new one is opened, so
				// every transaction is counted exactly once.
				if( str.indexOf( "AuditV2" ) == 0 ||
						str.indexOf( "AuditV3" ) == 0 ) {
					if ( currentTransaction != null ) {
						this.allTransactions.addTransaction( currentTransaction );
						// update the statistics
						this.updateStats( currentTransaction );
					}
					// a header line starts a new transaction
					currentTransaction = new Transaction();				
				} 

				// Lines before the first header have no transaction to join and are dropped; blank
				// lines are skipped.
				if ( currentTransaction != null && str.length() != 0 ) {
					currentTransaction.addLine( str );
				}				
			}
		} catch (IOException e) {
			// Transactions read before the failure are still counted by the flush below.
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	

		// The last transaction has no following header, so it is flushed here.
		if ( currentTransaction != null ) {
			this.allTransactions.addTransaction(currentTransaction);
			// update the statistics
			this.updateStats( currentTransaction );
		}
	}

	
	/**
	 * Updates the statistics for this audit trail based on the 
	 * most recent transaction read in Transaction 'transaction'.
	 * 
	 * Loads Transaction 'transaction' into our data structures
	 * @param transaction	The most recent transaction read in from
	 *                      an audit trail
	 */
	private void updateStats (Transaction transaction ) {
		
		String strName = transaction.getBindName();
		
		/**
		 * Catch the case where this was an anonymous bind and we had
		 * no bind name to latch onto.
		 */
		if( strName == null 
			|| strName.length() == 0 ) 
		{
			// Anonymous binds are all grouped under this single name.
			strName = "unknown";
		}

		// we track bind names in a case insensitive manner...
		strName = strName.toLowerCase();
		
		if ( bindStats.containsKey( strName ) ) {
			BindStats _entry = (BindStats) bindStats.get( strName );
			_entry.addTransaction( transaction );
		} else {
			BindStats _stats = new BindStats( transaction );		
			bindStats.put( strName, _stats );
		}
		
	}
	

	/**
	 * Returns the total time (in ms) of all transactions represented
	 * in the audit log.
	 * @return total transaction time
	 */
	public long getTotalTime() {
		return this.allTransactions.getTotalTime();
	}
	
	
	/**
	 * Returns a string of the form hours:minutes:seconds.millis
	 * representing the total time of all transactions in the audit trail.
	 * @return total time string
	 */
	public String getTotalTimeString() {
		
		int mili=0;
		int secs=0;
		int mins=0;
		int hours=0;
		int days=0;
		
		// Integer division truncates at each step, e.g. 90061001 ms gives 1 day, 1 h, 1 min, 1 s,
		// 1 ms, printed as "25:1:1.1".
		long duration = this.allTransactions.getTotalTime();

		mili = (int)(duration % 1000);
		secs = (int)((duration / 1000) % 60);
		mins = (int)((duration / 60000) % 60);
		hours = (int)((duration / 3600000) % 24);
		days = (int)(duration / 3600000 / 24 );
		
		// whole days are folded into the hour count
		hours += days * 24;

		// Fields are not zero-padded, so 5 ms prints as ".5", not ".005".
		return new StringBuffer( String.valueOf( hours ) ).append( ":" ).append( mins ).append( ":" ).append( secs ).append( "." ).append( mili ).toString();
		
	}
	
	
	
	/**
	 * Returns the total number of transactions represented
	 * in the audit log.
	 * @return total number of transactions
	 */
	public long getTransactionCount() {
		return this.allTransactions.getNumTransactions();
	}


	/**
	 * Returns the total number of transactions represented
	 * in the audit log, excluding binds and unbinds.
	 * @return total number of non-bind transactions
	 */
	public long getTransactionCountNoBinds() {
		return this.allTransactions.getNumTransactionsNoBinds();
	}

	
	/**
	 * Returns the average time (in ms) of the transactions represented
	 * in the audit log.
	 * @return average transaction time
	 */
	public long getTransactionAvg() {
		// Averages use integer division, so the fraction of a millisecond is dropped.
		return this.allTransactions.getAvgTransactions();
	}

	
	/**
	 * Returns the average time (in ms) of the transactions represented
	 * in the audit log, excluding binds and unbinds.
	 * @return average non-bind transaction time
	 */
	public long getTransactionAvgNoBinds() {
		return this.allTransactions.getAvgTransactionsNobinds();
	}

	
	/**
	 * Returns the total number of bind transactions represented
	 * in the audit log.
	 * @return total number of bind transactions
	 */
	public long getTotalBinds() {
		return this.allTransactions.getNumBinds();
	}


	/**
	 * Returns the average time (in ms) of the bind operations present in the 
	 * audit trail.
	 * @return average bind transaction time
	 */
	
	public long getBindAvg() {
		return this.allTransactions.getAvgBinds();
	}


	
	/**
	 * Returns the total number of unbinds represented
	 * in the audit log.
	 * @return total number of unbind transactions
	 */
	public long getTotalUnbinds() {
		return this.allTransactions.getNumUnbinds();
	}


	/**
	 * Returns the average time (in ms) of the unbind operations present in the 
	 * audit trail.
	 * @return average unbind transaction time
	 */	
	public long getUnbindAvg() {
		return this.allTransactions.getAvgUnbinds();
	}
	
	

	/**
	 * Returns the total number of search transactions represented
	 * in the audit log.
	 * @return total number of search transactions
	 */
	public long getTotalSearches() {
		return this.allTransactions.getNumSearches();
	}


	/**
	 * Returns the average time (in ms) of the search operations present in the 
	 * audit trail.
	 * @return average search transaction time
	 */
	public long getSearchAvg() {
		return this.allTransactions.getAvgSearches();
	}


	
	/**
	 * Returns the length of the longest search in this audit trail.
	 * @return length (in ms) of the longest search
	 */
	public long getSearchLongest() {
		return this.allTransactions.getLongestSearchTime();
	}
	

	/**
	 * Returns the total number of add transactions represented
	 * in the audit log.
	 * @return total number of add transactions
	 */
	public long getTotalAdds() {
		return this.allTransactions.getNumAdds();
	}

	
	/**
	 * Returns the average time (in ms) of the add operations present in the 
	 * audit trail.
	 * @return average add transaction time
	 */	
	public long getAddAvg() {
		return this.allTransactions.getAvgAdds();
	}
	
	
	/**
	 * Returns the total number of delete transactions represented
	 * in the audit log.
	 * @return total number of delete transactions
	 */
	public long getTotalDeletes() {
		return this.allTransactions.getNumDeletes();
	}

	
	/**
	 * Returns the average time (in ms) of the delete operations present in the 
	 * audit trail.
	 * @return average delete transaction time
	 */	
	public long getDeleteAvg() {
		return this.allTransactions.getAvgDeletes();
	}
	
	
	/**
	 * Returns the total number of modify transactions represented
	 * in the audit log.
	 * @return total number of modify transactions
	 */
	public long getTotalModifies() {
		return this.allTransactions.getNumModifies();
	}

	
	/**
	 * Returns the average time (in ms) of the modify transactions represented
	 * in the audit log.
	 * @return average modify transaction time
	 */
	public long getModifyAvg() {
		return this.allTransactions.getAvgModifies();
	}

	
	/**
	 * Returns the total number of unknown transactions represented
	 * in the audit log.
	 * @return total number of unknown transactions
	 */
	public long getTotalUnknowns() {
		return this.allTransactions.getNumUnknowns();
	}

	
	/**
	 * Returns the average time (in ms) of the unknown transactions represented
	 * in the audit log.
	 * @return average unknown transaction time
	 */
	public long getUnknownAvg() {
		return this.allTransactions.getAvgUnknowns();
	}
	
	
	

	/**
	 * Returns the actual lines of the audit file that make up
	 * the longest search operation represented in the audit log.
	 * @return array of lines from the audit trail
	 */	
	public Vector getLongestSearchText() {
		return this.allTransactions.getLongestSearchText();
	}
	
	
	
	
	/**
	 * One line per attribute seen in search filters, in HashMap order, not sorted by name or
	 * count.
	 */
	public Vector getFilterAttributes() {
		Vector vreturn = new Vector();
		
		Vector temp = this.allTransactions.getFilterAttributes();
		for ( int i = 0; i < temp.size(); i++ ) {
			String tmpStr = (String) temp.get(i);
			vreturn.add( new StringBuffer( "Attribute = " ).append( tmpStr ).append( " Attribute count = " ).append( this.allTransactions.getFilterAttributeCount( tmpStr ) ).toString() );
		}
		
		return vreturn;
	}

	/**
	 * The distribution getters return the live ten-bucket arrays from allTransactions, not copies.
	 */
	public long[] getTotalDist() {
		return this.allTransactions.getTotalDist();
	}
	
	
	public long[] getBindDist() {
		return this.allTransactions.getBindDist();
	}

	
	public long[] getUnbindDist() {
		return this.allTransactions.getUnbindDist();
	}

	
	public long[] getAddDist() {
		return this.allTransactions.getAddDist();
	}
	

	public long[] getSearchDist() {
		return this.allTransactions.getSearchDist();
	}
	
	
	public long[] getDeleteDist() {
		return this.allTransactions.getDeleteDist();
	}

	
	public long[] getModifyDist() {
		return this.allTransactions.getModifyDist();
	}


}
