/*
 * Public-field data carrier mirroring Account: one field per property key that Account reads or
 * writes, including the stored fullName, plus a collection for the AccountComputers relation.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;

import java.util.Collection;

public class AccountVO extends AObjectVO {
	public String accountId;
	public String businessFax;
	public String businessPhone;
	public String city;
	public String comments;
	public String company;
	public String country;
	public String email;
	public String email2;
	public String firstName;
	public String fullName;
	public Boolean isRegistered;
	public String jobTitle;
	public String lastName;
	public String middleName;
	public String mobilePhone;
	public String privatePhone;
	public String state;
	public Integer status;
	public String statusMessage;
	public String street;
	public String web;
	public String zip;
	
	/**
	 * Raw Collection, so the element type of the related computers is not declared here.
	 */
	public Collection computerByAccountComputers;
}
