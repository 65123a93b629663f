/*
 * Account is a persistent schema object whose fields live in the property store inherited from
 * AObject. Each getter casts the stored value to its declared type, and each setter writes under
 * the same key. New instances come from the connection's factory rather than a constructor.
 * Accounts link to Computer objects through the AccountComputers relation under role "computer",
 * which Computer reads back under role "account". getLocalAccount fetches the first stored Account
 * through an OQL query, and getLocalComputer then picks that account's computer flagged as
 * current.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

public class Account extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.Account newAccountInstance(com.belmemex.objectmanager.IConnection connParam) {
		// The connection builds the instance from the class token. If it returns an object of
		// another class, this cast throws ClassCastException.
		return (com.belmemex.models.personal.Account) connParam.newObjectInstance(Account.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getAccountId() { return (String)getProperty("accountId"); }
	public String getBusinessFax() { return (String)getProperty("businessFax"); }
	public String getBusinessPhone() { return (String)getProperty("businessPhone"); }
	public String getCity() { return (String)getProperty("city"); }
	public String getComments() { return (String)getProperty("comments"); }
	public String getCompany() { return (String)getProperty("company"); }
	public String getCountry() { return (String)getProperty("country"); }
	public String getEmail() { return (String)getProperty("email"); }
	public String getEmail2() { return (String)getProperty("email2"); }
	public String getFirstName() { return (String)getProperty("firstName"); }
	/**
	 * Joins firstName and lastName with one space, replacing a null part with an empty string. For
	 * example, "Ann" and null give "Ann ", and two nulls give " ". It does not read the stored
	 * fullName property.
	 */
	public String getFullName() { 
		String firstname = getFirstName();
		String lastname = getLastName();
		return (firstname != null ? firstname : "") +
				" " + 
				(lastname != null ? lastname : "");
	}
	
	
	public Boolean getIsRegistered() { return (Boolean)getProperty("isRegistered"); }
	public String getJobTitle() { return (String)getProperty("jobTitle"); }
	public String getLastName() { return (String)getProperty("lastName"); }
	public String getMiddleName() { return (String)getProperty("middleName"); }
	public String getMobilePhone() { return (String)getProperty("mobilePhone"); }
	public String getPrivatePhone() { return (String)getProperty("privatePhone"); }
	public String getState() { return (String)getProperty("state"); }
	public Integer getStatus() { return (Integer)getProperty("status"); }
	public String getStatusMessage() { return (String)getProperty("statusMessage"); }
	public String getStreet() { return (String)getProperty("street"); }
	public String getWeb() { return (String)getProperty("web"); }
	public String getZip() { return (String)getProperty("zip"); }

	/**
	 * Each setter writes under the exact key its getter reads, so changing one key string without
	 * the other makes the getter stop seeing the setter's value.
	 */
	public void setAccountId(String accountid) { setProperty("accountId", accountid); }
	public void setBusinessFax(String businessfax) { setProperty("businessFax", businessfax); }
	public void setBusinessPhone(String businessphone) { setProperty("businessPhone", businessphone); }
	public void setCity(String city) { setProperty("city", city); }
	public void setComments(String comments) { setProperty("comments", comments); }
	public void setCompany(String company) { setProperty("company", company); }
	public void setCountry(String country) { setProperty("country", country); }
	public void setEmail(String email) { setProperty("email", email); }
	public void setEmail2(String email2) { setProperty("email2", email2); }
	public void setFirstName(String firstname) { setProperty("firstName", firstname); }
	/**
	 * getFullName derives its result from firstName and lastName, so a value written here is not
	 * what getFullName returns.
	 */
	public void setFullName(String fullname) { setProperty("fullName", fullname); }
	public void setIsRegistered(Boolean isregistered) { setProperty("isRegistered", isregistered); }
	public void setJobTitle(String jobtitle) { setProperty("jobTitle", jobtitle); }
	public void setLastName(String lastname) { setProperty("lastName", lastname); }
	public void setMiddleName(String middlename) { setProperty("middleName", middlename); }
	public void setMobilePhone(String mobilephone) { setProperty("mobilePhone", mobilephone); }
	public void setPrivatePhone(String privatephone) { setProperty("privatePhone", privatephone); }
	public void setState(String state) { setProperty("state", state); }
	public void setStatus(Integer status) { setProperty("status", status); }
	public void setStatusMessage(String statusmessage) { setProperty("statusMessage", statusmessage); }
	public void setStreet(String street) { setProperty("street", street); }
	public void setWeb(String web) { setProperty("web", web); }
	public void setZip(String zip) { setProperty("zip", zip); }

	/** Schema Class Relationship Operation - getter & removeOne & addOne */
	public java.util.Collection getComputerByAccountComputers() { return getObjectsByRelation("AccountComputers", "computer"); }
	/**
	 * Links the computer under role "computer"; Computer.getAccountByAccountComputers reads the
	 * same link from the other side under role "account".
	 */
	public void addComputerByAccountComputers(Computer object) { addObjectByRelation("AccountComputers", "computer", object); }
	public void removeComputerByAccountComputers(Computer object) { removeObjectByRelation("AccountComputers", "computer", object); }
	
	/**
	 * Returns the first Account the repository query yields, with no filter on which one. Callers
	 * depend on at least one Account being stored, since Iterator.next throws
	 * NoSuchElementException when none remains.
	 */
	public static Account getLocalAccount(IConnection connParam){

		IRepositoryDescriptor repositoryDescriptor = connParam.getRepositoryDescriptor();
		IClassDescriptor classDescriptor = repositoryDescriptor.getClassDescriptor(Account.class); 
		java.util.Iterator i = connParam.getIteratorByOql(classDescriptor, null, null);
		return (Account)i.next();
	}

	/**
	 * Scans this account's computers in the collection's iteration order and returns the first
	 * whose isCurrent is Boolean.TRUE. False or null flags are skipped, and the result is null
	 * when no computer qualifies or the relation is empty.
	 */
	public Computer getLocalComputer(){
		Computer currentComputer = null;
		java.util.Collection c = this.getComputerByAccountComputers();
		java.util.Iterator itr = c.iterator();
		while(itr.hasNext()){
			Computer next = (Computer)itr.next();
			// Calling equals on a fresh TRUE keeps the test null-safe when getIsCurrent returns
			// null.
			if(new Boolean(true).equals(next.getIsCurrent())){
				currentComputer = next;
				break;
			}
		}
		return currentComputer;
	}
}
