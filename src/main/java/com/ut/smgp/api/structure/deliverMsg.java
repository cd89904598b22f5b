/*
 * Pairs a deliver result code with the array of deliverStruct messages it carries, through plain
 * getters and setters.
 */
package com.ut.smgp.api.structure;

public class deliverMsg {

	private int result ;
	private deliverStruct deliver[];
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public deliverStruct[] getDeliver() {
		return deliver;
	}
	public void setDeliver(deliverStruct[] deliver) {
		this.deliver = deliver;
	}
}
