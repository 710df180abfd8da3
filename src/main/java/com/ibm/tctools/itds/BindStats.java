package com.ibm.tctools.itds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that holds statistics for bind transactions along with the
 * transactions for a specific Bind DN.
 * 
 *
 */
class BindStats {
	
	/*
	 * This is the hashmap we use to track which attributes are used in the filter
	 * and how many times they were used.  Used to give the end user a breakdown of 
	 * which attributes are the most heavily used based on what the filters are
	 * actually querying against.
	 * Key = attribute name
	 * Value = attribute count
	 */
	private HashMap filterAttributes = new HashMap();
	
	/**
	 * Overwritten by each added transaction, so it holds the name of the most recent one, in its
	 * original case.
	 */
	private String bindName;									// user DN
	private long transactionCount = 0;					// total number of transactions represented
	private long numBinds = 0; 									// total number of binds for this user
	private long numUnbinds = 0; 								// total number of unbinds for this user
	private long numAdds = 0; 									// total number of adds for this user
	private long numSearches = 0; 								// total number of searches for this user
	private long numModifies = 0; 								// total number modifies for this user
	private long numDeletes = 0; 								// total number of deletes for this user
	private long numUnknowns = 0;								// total number of unknowns for this user
	
	private long totalBindTime = 0;
	private long totalUnbindTime = 0;
	private long totalAddTime = 0;
	private long totalSearchTime = 0;
	private long totalModifyTime = 0;
	private long totalDeleteTime = 0;
	private long totalUnknownTime = 0;
	/**
	 * Sum over all transaction types, unknowns included; it is the numerator of
	 * getAvgTransactions.
	 */
	private long totalTime = 0;

	private long longestBindTime = 0;
	private long longestUnbindTime = 0;
	private long longestAddTime = 0;
	private long longestSearchTime = 0;	// time (in ms) of the longest search
	private long longestModifyTime = 0;
	private long longestDeleteTime = 0;
	private long longestUnknownTime = 0;

	private Transaction longestBindTransaction = null;
	private Transaction longestUnbindTransaction = null;
	private Transaction longestAddTransaction = null;
	private Transaction longestSearchTransaction = null;
	private Transaction longestModifyTransaction = null;
	private Transaction longestDeleteTransaction = null;
	private Transaction longestUnknownTransaction = null;
	
	/**
	 * One slot per bucket from getDistOffset, so every array must have exactly 10 entries.
	 */
	private long[] totalDist = new long[10];
	private long[] bindDist = new long[10];
	private long[] unbindDist = new long[10];
	private long[] searchDist = new long[10];
	private long[] addDist = new long[10];
	private long[] deleteDist = new long[10];
	private long[] modifyDist = new long[10];
	private long[] unknownDist = new long[10];
	
	BindStats(){};
	
	/**
	 * Creates a new bindStats object
	 *
	 */
	BindStats( Transaction transaction ) {
		this.addTransaction( transaction );
	}

	/**
	 * Adds this transaction to the current set.
	 * @param transaction
	 */
	void addTransaction ( Transaction transaction ) {
		this.transactionCount++;
		// No check that the name matches earlier transactions; AuditLog keeps one instance per
		// lowercased name, and allTransactions mixes all names.
		bindName = transaction.getBindName();
		
		// Each type updates its count, its total time, its own histogram, totalDist and its
		// longest transaction.
		switch( transaction.getType() ) {
		
		case Transaction.BIND:
			this.numBinds++;
			this.totalBindTime +=  transaction.getTotalTime();
			this.totalTime +=  transaction.getTotalTime();
			bindDist[getDistOffset(transaction.getTotalTime())]++;
			totalDist[getDistOffset(transaction.getTotalTime())]++;
			// The first transaction of a type always becomes the longest, whatever its time; later
			// ones replace it only when strictly longer, so ties keep the earliest.
			if ( longestBindTransaction == null ) {
				longestBindTransaction = transaction;
				longestBindTime = transaction.getTotalTime();
			} else if ( this.longestBindTime < transaction.getTotalTime() ) {
				longestBindTransaction = transaction;			
				longestBindTime = transaction.getTotalTime();
			}
			break;
		
		case Transaction.UNBIND:
			this.numUnbinds++;
			this.totalUnbindTime +=  transaction.getTotalTime();
			this.totalTime +=  transaction.getTotalTime();
			unbindDist[getDistOffset(transaction.getTotalTime())]++;
			totalDist[getDistOffset(transaction.getTotalTime())]++;
			if ( this.longestUnbindTransaction == null ) {
				longestUnbindTransaction = transaction;			
				longestUnbindTime = transaction.getTotalTime();
			} else if ( this.longestUnbindTime < transaction.getTotalTime() ) {
				longestUnbindTransaction = transaction;			
				longestUnbindTime = transaction.getTotalTime();
			} 
			break;

			
		case Transaction.ADD:
			this.numAdds++;
			this.totalAddTime +=  transaction.getTotalTime();
			this.totalTime +=  transaction.getTotalTime();
			addDist[getDistOffset(transaction.getTotalTime())]++;
			totalDist[getDistOffset(transaction.getTotalTime())]++;
			if ( this.longestAddTransaction == null ) {
				longestAddTransaction = transaction;			
				longestAddTime = transaction.getTotalTime();
			} else if ( this.longestAddTime < transaction.getTotalTime() ) {
				longestAddTransaction = transaction;			
				longestAddTime = transaction.getTotalTime();
			}
			break;
			
		case Transaction.DELETE:
			this.numDeletes++;
			this.totalDeleteTime +=  transaction.getTotalTime();
			this.totalTime +=  transaction.getTotalTime();
			deleteDist[getDistOffset(transaction.getTotalTime())]++;
			totalDist[getDistOffset(transaction.getTotalTime())]++;
			if ( this.longestDeleteTransaction == null ) {
				longestDeleteTransaction = transaction;			
				longestDeleteTime = transaction.getTotalTime();
			} else if ( this.longestDeleteTime < transaction.getTotalTime() ) {
				longestDeleteTransaction = transaction;			
				longestDeleteTime = transaction.getTotalTime();
			}
			break;
			
		case Transaction.MODIFY:
			this.numModifies++;
			this.totalModifyTime +=  transaction.getTotalTime();
			this.totalTime +=  transaction.getTotalTime();
			modifyDist[getDistOffset(transaction.getTotalTime())]++;
			totalDist[getDistOffset(transaction.getTotalTime())]++;
			if ( this.longestModifyTransaction == null ) {
				longestModifyTransaction = transaction;			
				longestModifyTime = transaction.getTotalTime();
			} else if ( this.longestModifyTime < transaction.getTotalTime() ) {
				longestModifyTransaction = transaction;			
				longestModifyTime = transaction.getTotalTime();
			}
			break;
			
		case Transaction.SEARCH:
			this.numSearches++;
			this.totalSearchTime +=  transaction.getTotalTime();
			this.totalTime +=  transaction.getTotalTime();
			searchDist[getDistOffset( transaction.getTotalTime() )]++;
			totalDist[getDistOffset( transaction.getTotalTime() )]++;
			// Filter attribute counts come from searches only.
			extractFilterObjects(transaction);
			if ( this.longestSearchTransaction == null ) {
				longestSearchTransaction = transaction;			
				this.longestSearchTime = transaction.getTotalTime();
			} else if ( this.longestSearchTime < transaction.getTotalTime() ) {
				longestSearchTransaction = transaction;			
				this.longestSearchTime = transaction.getTotalTime();
			}
			break;

			
		case  Transaction.UNKNOWN:
			this.numUnknowns++;
			this.totalUnknownTime +=  transaction.getTotalTime();
			this.totalTime +=  transaction.getTotalTime();
			unknownDist[getDistOffset(transaction.getTotalTime())]++;
			totalDist[getDistOffset(transaction.getTotalTime())]++;
			if ( this.longestUnknownTransaction == null ) {
				longestUnknownTransaction = transaction;			
				longestUnknownTime = transaction.getTotalTime();
			} else if ( this.longestUnknownTime < transaction.getTotalTime() ) {
				longestUnknownTransaction = transaction;			
				this.longestUnknownTime = transaction.getTotalTime();
			}
			break;
			
		default:
			this.numUnknowns++;
			break;
		}
	}
	
	/**
	 * Counts how often each attribute name appears in a search filter, keyed in lowercase.
	 */
	private void extractFilterObjects(Transaction transaction) {
		/*
		 * Example filters:
		 * (&(sn=r*)(uid=a*))
		 * (|(&(objectClass=Train)(Train=Sloop))(&(objectClass=Car)(Car=Ford))(&(objectClass=Airplane)(Airplane=747)))
		 * (!(sn=AAAA))
		 */
		String filter = transaction.getFilter();
		
		// Searches with no Filter line add nothing to the attribute counts.
		if ( filter == null || filter.length() == 0 ) {
			return;
		}

		/*
		 * This isn't quite as simple as it appears.  We need to
		 * pull out only the attributes that are being used in
		 * the filter and we need to deal with an arbitrary combination
		 * of || and && operators 
		 */
		StringTokenizer st = new StringTokenizer( filter, "()" );
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			// Strips operator characters and spaces: "(&(sn=r*)(uid=a*))" yields "&", "sn=r*",
			// "uid=a*"; "&" becomes empty and is skipped, then sn and uid are counted once each.
			token = token.replaceAll( "[\\(<>!|\\&\\)~ ]" , "" );
			
			if ( token.length() == 0 ) {
				continue;
			} 
				
			/*
			 * We should have a string that is now of the form
			 * attribute=filter
			 */
			String[] tmpArray = token.split( "=" );
			// Only the text before the first '=' is kept; once '<', '>' and '~' are removed, "age>=5"
			// is counted as "age".
			token = tmpArray[0];
			token = token.toLowerCase();
			if( filterAttributes.containsKey( token ) ) {
				Integer o_count  = (Integer) filterAttributes.get( token );
				// Integer is immutable, so the count is replaced with a new one.
				filterAttributes.put( token, new Integer( o_count.intValue()+1 ) );
			} else {
				filterAttributes.put( token, new Integer( 1 ) );
			}
		}
		
		return;
	}



	/**
	 * Returns the total number of transactions represented
	 * in this bindStats object.
	 * @return total number of transactions
	 */
	long getNumTransactions() {
		return this.transactionCount;
	}
	
	
	/**
	 * Returns the total number of transactions represented
	 * in this bindStats object, excluding binds and unbinds.
	 * @return total number of non-bind transactions
	 */
	long getNumTransactionsNoBinds() {
		// Unknowns are included in this count.
		return this.transactionCount - ( this.numBinds + this.numUnbinds );
	}

	
	/**
	 * Returns the total number of add transactions represented
	 * in this bindStats object.
	 * @return total number of add transactions
	 */
	long getNumAdds() {
		return this.numAdds;
	}


	/**
	 * Returns the total number of bind transactions represented
	 * in this bindStats object.
	 * @return total number of bind transactions
	 */
	long getNumBinds() {
		return this.numBinds;
	}

	/**
	 * Returns the total number of delete transactions represented
	 * in this bindStats object.
	 * @return total number of delete transactions
	 */
	long getNumDeletes() {
		return this.numDeletes;
	}

	/**
	 * Returns the total number of modify transactions represented
	 * in this bindStats object.
	 * @return total number of modify transactions
	 */
	long getNumModifies() {
		return this.numModifies;
	}
	

	/**
	 * Returns the total number of search transactions represented
	 * in this bindStats object.
	 * @return total number of search transactions
	 */
	long getNumSearches() {
		return this.numSearches;
	}


	/**
	 * Returns the total number of unbind transactions represented
	 * in this bindStats object.
	 * @return total number of unbind transactions
	 */
	long getNumUnbinds() {
		return this.numUnbinds;
	}

	/**
	 * Returns the total number of unknown transactions represented
	 * in this bindStats object.
	 * @return total number of unknown transactions
	 */
	long getNumUnknowns() {
		return this.numUnknowns;
	}
	
	
	/**
	 * Returns the average time (in ms) of the add transactions represented
	 * in this bindStats object.
	 * @return average add transaction time
	 */
	long getAvgAdds() {
		// Returns 0 when there are no adds, avoiding division by zero; otherwise truncates, e.g. 7
		// ms over 2 adds gives 3.
		if (this.totalAddTime != 0 && this.numAdds != 0 )
			return this.totalAddTime/this.numAdds;
		else return 0;
	}

	
	/**
	 * Returns the average time (in ms) of the bind transactions represented
	 * in this bindStats object.
	 * @return average bind transaction time
	 */
	long getAvgBinds() {
		if ( this.totalBindTime != 0 && this.numBinds != 0 )
			return this.totalBindTime/this.numBinds;
		else return 0;
	}


	/**
	 * Returns the average time (in ms) of the delete transactions represented
	 * in this bindStats object.
	 * @return average delete transaction time
	 */
	long getAvgDeletes() {
		if ( this.totalDeleteTime != 0 && this.numDeletes != 0 )
			return this.totalDeleteTime/this.numDeletes;
		else return 0;
	}


	/**
	 * Returns the average time (in ms) of the modify transactions represented
	 * in this bindStats object.
	 * @return average modify transaction time
	 */
	long getAvgModifies() {
		if ( this.totalModifyTime != 0 && this.numModifies != 0 )
			return this.totalModifyTime/this.numModifies;
		else return 0;
	}
	
	
	/**
	 * Returns the average time (in ms) of the search transactions represented
	 * in this bindStats object.
	 * @return average search transaction time
	 */
	long getAvgSearches() {
		if ( this.totalSearchTime != 0 && this.numSearches != 0 )
			return this.totalSearchTime/this.numSearches;
		else return 0;
	}

	/**
	 * Returns the average time (in ms) of the unbind transactions represented
	 * in this bindStats object.
	 * @return average unbind transaction time
	 */
	long getAvgUnbinds() {
		if ( this.totalUnbindTime != 0 && this.numUnbinds != 0 )
			return this.totalUnbindTime/this.numUnbinds;
		else return 0;
	}

	
	/**
	 * Returns the average time (in ms) of the unknown transactions represented
	 * in this bindStats object.
	 * @return average unknown transaction time
	 */
	long getAvgUnknowns() {
		if ( this.totalUnknownTime != 0 && this.numUnknowns != 0 )
			return this.totalUnknownTime/this.numUnknowns;
		else return 0;
	}
	
	long getAvgTransactions() {
		if ( this.totalTime != 0 && this.transactionCount != 0 )
			return this.totalTime/this.transactionCount;
		else return 0;
	}
	
	
	long getAvgTransactionsNobinds() {
		// Time and count with binds and unbinds taken out, e.g. 100 ms over 5 transactions with 2
		// binds of 20 ms gives 80 / 3 = 26.
		if ( ( this.totalTime - ( this.totalBindTime + this.totalUnbindTime ) ) != 0 &&
				( this.transactionCount - ( this.numBinds + this.numUnbinds ) ) != 0 )
			return ( this.totalTime - ( this.totalBindTime + this.totalUnbindTime ) ) / 
			( this.transactionCount - ( this.numBinds + this.numUnbinds ) );
		else return 0;
	}


	
	
	/**
	 * Returns the bind name (dn) for this bindStats object
	 * @return the bind name
	 */
	String getBindName() {
		return this.bindName;
	}
	
	
	/**
	 * Returns the names of all attributes seen in search filters.
	 * @return list of attribute names
	 */
	Vector getFilterAttributes() {
		// Keys are stored lowercased, so these names can be passed straight back to
		// getFilterAttributeCount.
		Set keys = this.filterAttributes.keySet();
		Iterator looper;
		Vector attributes = new Vector();
		looper = keys.iterator();
		while ( looper.hasNext() ) {
			attributes.add( looper.next() );
		}
		return attributes;
	}
	
	
	/**
	 * Case-sensitive lookup against the lowercased keys; an unseen attribute gives 0.
	 */
	int getFilterAttributeCount( String attribute ) {
		if ( this.filterAttributes.containsKey( attribute ) ) {
			return ( ( Integer ) this.filterAttributes.get( attribute ) ).intValue();
		} else {
			return 0;
		}
	}
	
	
	
	/**
	 * Returns the time (in ms) of the longest add.
	 * @return time, in ms, for the longest add transaction
	 */
	long getLongestAddTime() {
		return this.longestAddTime;
	}
	
	
	/**
	 * Returns the time (in ms) of the longest bind.
	 * @return time, in ms, for the longest bind transaction.
	 */
	long getLongestBindTime() {
		return this.longestBindTime;
	}

	
	
	/**
	 * Returns the time (in ms) of the longest delete.
	 * @return time, in ms, for the longest delete
	 */
	long getLongestDeleteTime() {
		return this.longestDeleteTime;
	}
	
	
	/**
	 * Returns the time (in ms) of the longest modify.
	 * @return time, in ms, for the longest modify transaction
	 */
	long getLongestModifyTime() {
		return this.longestModifyTime;
	}
	
	
	
	/**
	 * Returns the time (in ms) of the longest search.
	 * @return time, in ms, for the longest search transaction
	 */
	long getLongestSearchTime() {
		return this.longestSearchTime;
	}
	
	
	Vector getLongestSearchText() {
		// Requires that at least one search was added, since longestSearchTransaction stays null
		// until then; returns that transaction's own line list.
		return this.longestSearchTransaction.getText();
	}


	/**
	 * Returns the time (in ms) of the longest unbind.
	 * @return time, in ms, for the longest unbind transaction 
	 */
	long getLongestUnbindTime() {
		return this.longestUnbindTime;
	}


	/**
	 * Returns the time (in ms) of the longest unknown transaction.
	 * @return time, in ms, for the longest unknown transaction
	 */
	long getLongestUnknownTime() {
		return this.longestUnknownTime;
	}

	
	public long getTotalTime() {
		return this.totalTime;
	}


	
	/**
	 * Bucket upper bounds are inclusive: 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000 ms, then
	 * everything above. 50 goes to 1 and 51 to 2; zero and negative times go to 0.
	 */
	private int getDistOffset(long time) {

		if( time <= 10 ) {
			return 0;
		} else if (  time <= 50 ) {
			return 1;
		} else if (  time <= 100 ) {
			return 2;
		} else if ( time <= 200 ) {
			return 3;
		} else if ( time <= 500 ) {
			return 4;
		} else if ( time <= 1000 ) {
			return 5;
		} else if ( time <= 2000 ) {
			return 6;
		} else if ( time <= 5000 ) {
			return 7;
		} else if ( time <= 10000 ) {
			return 8;
		} else {
			return 9;
		}
	}

	
	public long[] getTotalDist() {
		return this.totalDist;
	}
	
	
	public long[] getBindDist() {
		return this.bindDist;
	}
	
	
	public long[] getUnbindDist() {
		return this.unbindDist;
	}


	public long[] getAddDist() {
		return this.addDist;
	}


	public long[] getSearchDist() {
		return this.searchDist;
	}


	public long[] getDeleteDist() {
		return this.deleteDist;
	}


	public long[] getModifyDist() {
		return this.modifyDist;
	}
}
