/*
 * Plain data holder for a wallet and payment breakdown: total amount, trip cost, taxable amount,
 * tax, amountFromPg, and the promotional and non-promotional wallet-applicable values. Its fields
 * carry no @SerializedName, and the snake_case labels in toString are display text only.
 */
package com.weldevel.app.models;

public class WalletLimit{

	/**
	 * All fields are primitives, so unset values read as 0 or 0.0, never null.
	 */
	private double totalAmount;
	private int promotionalWalletApplicable;
	/**
	 * Taxable amount, trip cost and both wallet-applicable fields are int, so they cannot hold
	 * fractions, unlike the double totals and tax.
	 */
	private int taxableAmount;
	private double amountFromPg;
	private int tripCost;
	private double tax;
	private int nonPromotionalWalletApplicable;

	public void setTotalAmount(double totalAmount){
		this.totalAmount = totalAmount;
	}

	public double getTotalAmount(){
		return totalAmount;
	}

	public void setPromotionalWalletApplicable(int promotionalWalletApplicable){
		this.promotionalWalletApplicable = promotionalWalletApplicable;
	}

	public int getPromotionalWalletApplicable(){
		return promotionalWalletApplicable;
	}

	public void setTaxableAmount(int taxableAmount){
		this.taxableAmount = taxableAmount;
	}

	public int getTaxableAmount(){
		return taxableAmount;
	}

	public void setAmountFromPg(double amountFromPg){
		this.amountFromPg = amountFromPg;
	}

	public double getAmountFromPg(){
		return amountFromPg;
	}

	public void setTripCost(int tripCost){
		this.tripCost = tripCost;
	}

	public int getTripCost(){
		return tripCost;
	}

	public void setTax(double tax){
		this.tax = tax;
	}

	public double getTax(){
		return tax;
	}

	public void setNonPromotionalWalletApplicable(int nonPromotionalWalletApplicable){
		this.nonPromotionalWalletApplicable = nonPromotionalWalletApplicable;
	}

	public int getNonPromotionalWalletApplicable(){
		return nonPromotionalWalletApplicable;
	}

	@Override
 	public String toString(){
		// Each value is labelled in snake_case and wrapped in single quotes; for example, a tax of
		// 18.0 prints as tax = '18.0'.
		return 
			"WalletLimit{" + 
			"total_amount = '" + totalAmount + '\'' + 
			",promotional_wallet_applicable = '" + promotionalWalletApplicable + '\'' + 
			",taxable_amount = '" + taxableAmount + '\'' + 
			",amount_from_pg = '" + amountFromPg + '\'' + 
			",trip_cost = '" + tripCost + '\'' + 
			",tax = '" + tax + '\'' + 
			",non_promotional_wallet_applicable = '" + nonPromotionalWalletApplicable + '\'' + 
			"}";
		}
}
