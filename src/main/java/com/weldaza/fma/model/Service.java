/*
 * Describes a purchasable service with its prices, tax values, identifiers, quantity and an
 * optionally applied promotion. applyPromo checks whether a given MBOPromo covers this service
 * and, if it does, stores the discounted price and the promotion code, which callers read through
 * getPriceWithPromo and getAppliedPromo. Equality and hashing rest only on productID. The class is
 * Parcelable and Serializable, and writeToParcel and the Parcel constructor share one field order.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Service model class
 * 
 */
public class Service implements Parcelable, Serializable {

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = -4458133619267936936L;

  private String serviceID;
  private Double price;
  private Double onlinePrice;
  private Double taxRate;
  private Long productID;
  private Long categoryID;
  private String name;
  private Integer count;
  private String description;
  private Long typeGroupID;
  private String typeGroup;
  private Double taxIncluded;
  private String locationID;
  private String appliedPromo;
  private Double priceWithPromo;
  private int quantity;

  /**
   * Starts every price and tax field at 0.00 and quantity at 1, so a new Service has numeric
   * values there. The identifiers, name and promo fields stay null.
   */
  public Service() {
    price = 0.00;
    onlinePrice = 0.00;
    taxRate = 0.00;
    taxIncluded = 0.00;
    quantity = 1;
  }

  /**
   * Reads fields in the order writeToParcel writes them, which is not the declaration order:
   * taxIncluded follows taxRate and locationID comes near the end. Both methods must change
   * together, and readValue brings boxed numbers back including null.
   */
  protected Service(Parcel in) {
    serviceID = in.readString();
    price = (Double) in.readValue(Double.class.getClassLoader());
    onlinePrice = (Double) in.readValue(Double.class.getClassLoader());
    taxRate = (Double) in.readValue(Double.class.getClassLoader());
    taxIncluded = (Double) in.readValue(Double.class.getClassLoader());
    productID = (Long) in.readValue(Long.class.getClassLoader());
    categoryID = (Long) in.readValue(Long.class.getClassLoader());
    name = in.readString();
    count = (Integer) in.readValue(Integer.class.getClassLoader());
    description = in.readString();
    typeGroupID = (Long) in.readValue(Long.class.getClassLoader());
    typeGroup = in.readString();
    appliedPromo = in.readString();
    priceWithPromo = (Double) in.readValue(Double.class.getClassLoader());
    locationID = in.readString();
    quantity = in.readInt();
  }

  public String getServiceID() {
    return serviceID;
  }

  public void setServiceID(String serviceID) {
    this.serviceID = serviceID;
  }

  public Double getPrice() {
    return price;
  }

  public void setPrice(Double price) {
    this.price = price;
  }

  public Double getOnlinePrice() {
    return onlinePrice;
  }

  public void setOnlinePrice(Double onlinePrice) {
    this.onlinePrice = onlinePrice;
  }

  public Double getTaxRate() {
    return taxRate;
  }

  public void setTaxRate(Double taxRate) {
    this.taxRate = taxRate;
  }

  public Long getProductID() {
    return productID;
  }

  public void setProductID(Long productID) {
    this.productID = productID;
  }

  public Long getCategoryID() {
    return categoryID;
  }

  public void setCategoryID(Long categoryID) {
    this.categoryID = categoryID;
  }

  /**
   * Returns an empty string instead of null, so callers can use the name without a null check.
   */
  public String getName() {
    return name == null ? "" : name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getCount() {
    return count;
  }

  public void setCount(Integer count) {
    this.count = count;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Long getTypeGroupID() {
    return typeGroupID;
  }

  public void setTypeGroupID(Long typeGroupID) {
    this.typeGroupID = typeGroupID;
  }

  public String getTypeGroup() {
    return typeGroup;
  }

  public void setTypeGroup(String typeGroup) {
    this.typeGroup = typeGroup;
  }

  public Double getTaxIncluded() {
    return taxIncluded;
  }

  public void setTaxIncluded(Double taxIncluded) {
    this.taxIncluded = taxIncluded;
  }

  public String getLocationID() {
    return locationID;
  }

  public void setLocationID(String locationID) {
    this.locationID = locationID;
  }

  public String getAppliedPromo() {
    return appliedPromo;
  }

  public void setAppliedPromo(String appliedPromo) {
    this.appliedPromo = appliedPromo;
  }

  public Double getPriceWithPromo() {
    return priceWithPromo;
  }

  public void setPriceWithPromo(Double priceWithPromo) {
    this.priceWithPromo = priceWithPromo;
  }

  /**
   * Clears any earlier promo first, so every false return leaves appliedPromo and priceWithPromo
   * null. A promo with no category, product, program or supplier ID applies to every service.
   * Otherwise the promo must match this service's categoryID, its productID, or its typeGroupID
   * against the promo's program ID.
   */
  public boolean applyPromo(MBOPromo promo) {
    appliedPromo = null;
    priceWithPromo = null;
    // no promo to apply
    if (promo == null) {
      return false;
    }
    // global promo or applicable for this service;
    if ((promo.getCategoryID() == null && promo.getProductID() == null && promo.getProgramID() == null && promo.getSupplierID() == null)
        || (categoryID != null && categoryID.equals(promo.getCategoryID()))
        || (productID != null && productID.equals(promo.getProductID()))
        || (typeGroupID != null && typeGroupID.equals(promo.getProgramID()))) {
      // A positive fixed amount takes precedence over a percentage. With onlinePrice 20.00, an
      // amount of 5 gives 15.00, and any amount of 20 or more sets the price to 0.00.
      if (promo.getDiscAmt() != null && promo.getDiscAmt() > 0.00) {
        if (promo.getDiscAmt().compareTo(onlinePrice) >= 0) {
          priceWithPromo = 0.00;
        } else {
          priceWithPromo = onlinePrice - promo.getDiscAmt();
        }
      } else if (promo.getDiscPerc() != null && promo.getDiscPerc() > 0.00) {
        // For the percentage case, take onlinePrice 19.99 and 15 percent: 19.99 * 85 / 100 is
        // about 16.9915. That value is cut down to two places, not rounded, giving 16.99.
        double multiplier = 100 - promo.getDiscPerc();
        priceWithPromo = BigDecimal.valueOf(onlinePrice * multiplier / 100).setScale(2, RoundingMode.DOWN).doubleValue();
      } else {
        // A promo that matches but has neither a positive amount nor a positive percentage counts
        // as not applied.
        return false;
      }
    } else {
      return false;
    }
    // Reached only after a discounted price has been set.
    appliedPromo = promo.getPromotionCode();
    return true;
  }

  /**
   * Based on productID alone, which keeps it in step with equals; a null productID hashes to 0.
   */
  @Override
  public int hashCode() {
    return productID == null ? 0 : productID.intValue();
  }

  @Override
  public boolean equals(Object o) {
    // Two services are equal only when both have the same non-null productID; all other fields are
    // ignored.
    Service service = (Service) o;
    return productID != null && productID.equals(service.getProductID());
  }

  @Override
  public String toString() {
    return "ClassData [serviceID=" + serviceID + ", price=" + price + ", onlinePrice=" + onlinePrice + ", taxRate=" + taxRate
        + ", productID=" + productID + ", categoryID=" + categoryID + ", name=" + name + ", locationID=" + locationID + ", count=" + count + "]";
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Strings go through writeString and boxed numbers through writeValue, so nulls are kept. The
   * order here is the contract the Parcel constructor reads.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(serviceID);
    dest.writeValue(price);
    dest.writeValue(onlinePrice);
    dest.writeValue(taxRate);
    dest.writeValue(taxIncluded);
    dest.writeValue(productID);
    dest.writeValue(categoryID);
    dest.writeString(name);
    dest.writeValue(count);
    dest.writeString(description);
    dest.writeValue(typeGroupID);
    dest.writeString(typeGroup);
    dest.writeString(appliedPromo);
    dest.writeValue(priceWithPromo);
    dest.writeString(locationID);
    dest.writeInt(quantity);
  }

  public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
    public Service createFromParcel(Parcel source) {
      return new Service(source);
    }

    public Service[] newArray(int size) {
      return new Service[size];
    }
  };

}
