package com.ibm.tctools.itds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Represents an individual transaction contained within an audit trail.
 * 
 *
 */
class Transaction {

	/**
	 * Type codes matched by the switch in BindStats.addTransaction; UNKNOWN covers operation words
	 * the header parser does not recognise and headers it cannot read.
	 */
	final static int BIND = 0;
	final static int UNBIND = 1;
	final static int ADD = 2;
	final static int DELETE = 3;
	final static int MODIFY = 4;
	final static int SEARCH = 5;
	final static int UNKNOWN = 6;

	/**
	 * Stays UNKNOWN unless parseHeader reaches its type switch.
	 */
	private int transType = UNKNOWN;

	private String bindName;
	private String IP;
	private String Status;
	private String ControlType;
	private String Criticality;
	private String Base;
	private String Scope;
	private String filter;
	private String attributes;
	private String Object;
	private String replace;
	private String add;
	private String authenticationChoice;
	
	private GregorianCalendar endTime = new GregorianCalendar();
	private GregorianCalendar startTime = new GregorianCalendar();

	private long totalTime;
	private SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
	/**
	 * Header timestamps are read with this six-digit-fraction pattern first, then with fmt.
	 */
	private SimpleDateFormat fmt631 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");


	
	// The lines of the audit trail file that make up
	// the transaction.
	private Vector text = new Vector();


	/**
	 * Adds the next line of the audit trail associated with this
	 * transaction to the internal holding tank
	 * @param String s	An individual line from the 
	 *                  audit 
	 */
	void addLine( String s ) {
		// Every line is kept, header included, so getText gives back the transaction as it
		// appeared in the file.
		this.text.add( s );
		if( s.startsWith( "AuditV2" ) || s.startsWith( "AuditV3" ) ) {
			this.parseHeader( s );
		} else {
			this.parseLine( s );
		}
	}
	

	/**
	 * Parses a header line creating an integer token
	 * to denote the type of operation associated with
	 * this particular transaction, and a string that
	 * is comprised of the Bind DN of the particular user
	 * that generated the message.
	 * 
	 * @param String s	The actual 'header' line that
	 *                  was read from the audit trail.
	 * 
	 */
	void parseHeader(String s ) {

		String[] ss = s.split( "--" );
		
		// Headers that do not split into exactly 8 "--" fields are left unparsed.
		if ( ss.length != 8 )
			return;

		try {
			// A failure here retries both times with fmt; if that fails as well, the header is
			// left unparsed, like one without 8 fields.
			endTime.setTime( fmt631.parse( ss[1].substring( 0, 23 ) ) );
			startTime.setTime( fmt631.parse( ss[6].substring( 10, 33 ) ) );
		} catch ( ParseException | IndexOutOfBoundsException e ) {
			try {
				endTime.setTime( fmt.parse( ss[1] ) );
				startTime.setTime( fmt.parse( ss[6].substring( 9 ) ) );
			} catch ( ParseException | IndexOutOfBoundsException e1 ) {
				e1.printStackTrace();
				return;
			}
		}

		// End time comes from field 1 and start time from field 6, e.g. start 12:00:00.000 and end
		// 12:00:01.250 give 1250 ms.
		totalTime = endTime.getTimeInMillis()-startTime.getTimeInMillis();

		String[] ss1 = ss[2].split( " " );

		
		/* 
		 * the first thing we need to do is figure out what kind of op
		 * we are dealing with.
		 */
		switch( ss1[ ss1.length-1 ].toLowerCase() ) {
		case "bind":
			transType = BIND;
			break;

		case "unbind":
			transType = UNBIND;
			break;
			
		case "add":
			transType = ADD;
			break;

		case "delete":
			transType = DELETE;
			break;

		case "modify":
			transType = MODIFY;
			break;

		case "search":
			transType = SEARCH;
			break;

		default:
			transType = UNKNOWN;
		}

		// The first 7 characters of field 3 are dropped before the name is taken.
		bindName = ss[3].substring( 7 ).trim();
		// The address is the text between the first and second ':' of field 4.
		IP = ss[4].split( ":" )[1].trim() ;

		Status = ss[7].trim();
	}


	/*
	 * For a Search
	 * 		Base: LDAP Search Base
	 * 		Scope: LDAP Search Scope
	 * 		DerefAliases : LDAP Search Deref Aliases
	 * 		Criticality : Criticality UUUUUU
	 * 		ControlType : UUUUUU
	 * 		TypesOnly : LDAP Search
	 * 		Filter : [filter]
	 * 		Attributes : [attribute1 attribute2 attribute3 attribute4] 
	 * 
	 * For a Modify
	 * 		Object : LDAP Modify
	 * 		Replace : [attribute1]
	 * 
     * For an add
     * 		Name : LDAP Add 
     * 		Add : [attribute1 attribute2 attribute3...]
	 * 
	 * For a Delete
	 * 		Name: LDAP Delete
	 * 
	 * For a bind 
	 * 		Name:  LDAP Bind DN
	 * 		AuthenticationChoice: LDAP Simple|Sasl
	 * 
	 * For an Unbind
	 * 		no additional data
	 * 	
	 */
	

	void parseLine( String s ) {
		
		String strToken = "";
		
		if( s.indexOf( ":" ) != -1 ) {
			// Lines without ':' keep an empty key and match no branch below.
			strToken = s.substring(0, s.indexOf(":") ).toLowerCase().trim();
		}

		if ( strToken.equals( "base" ) ) {	
			// The value is everything after the first ':', so a value that contains colons is kept
			// whole.
			Base = s.substring( s.indexOf(":" ) + 1 ).trim();
		} else if ( strToken.equals( "scope" ) ) {
			Scope = s.substring( s.indexOf(":" ) + 1 ).trim() ;
		} else if ( strToken.equals( "derefaliases" ) ) {		
		} else if ( strToken.equals( "criticality" ) ) {
		} else if ( strToken.equals( "controltype" ) ) {
		} else if ( strToken.equals( "filter" ) ) {
			filter = s.substring( s.indexOf(":" ) + 1 ).trim();
		} else if ( strToken.equals( "object" ) ) {
			Object = s.substring( s.indexOf(":" ) + 1 ).trim();
		} else if ( strToken.equals( "replace" ) ) {
			replace = s.substring( s.indexOf(":" ) + 1 ).trim();
		} else if ( strToken.equals( "add" ) ) {
			add = s.substring( s.indexOf(":" ) + 1 ).trim();
		} else if ( strToken.equals( "attributes" ) ) {
			attributes = s.substring( s.indexOf(":" ) + 1 ).trim();
		} else if ( strToken.equals( "typesonly" ) ) {
		} else if ( strToken.equals( "name" ) ) {
		} else if ( strToken.equals( "authenticationchoice" ) ) {
		}
	}

	
	/***************************************************************
	 * Getters
	 ***************************************************************/
	
	int getType () {
		return transType;
	}
	
	
	String getAdd() {
		return add;
	}

	String getAttributes() {
		return attributes;
	}

	
	String getBase() {
		return Base;
	}

	
	String getBindName() {
		return bindName;
	}

	
	String getControlType() {
		return ControlType;
	}
	
	
	String getCriticality() {
		return Criticality;
	}

	String getFilter() {
		return filter;
	}
	
	SimpleDateFormat getFmt() {
		return fmt;
	}
	

	String getIP() {
		return IP;
	}


	String getObject() {
		return Object;
	}


	String getReplace() {
		return replace;
	}


	String getScope() {
		return Scope;
	}

	
	String getStatus() {
		return Status;
	}



	/**
	 * @return the totalTime
	 */
	long getTotalTime() {
		return totalTime;
	}

	
	/**
	 * @return the authenticationChoice
	 */
	public String getAuthenticationChoice() {
		return authenticationChoice;
	}


	/**
	 * @return the text
	 */
	Vector getText() {
		return text;
	}
}
