/*
 * Jackson binds promotion JSON onto public fields and ignores unknown properties. The JSON
 * "description" lands in title, and unannotated fields bind by their own names.
 */
package com.bralerex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Promotion model
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotion {
    @JsonProperty("promoId")
    public String promoId;
    @JsonProperty("description")
    public String title;
    public String cafeName;
    public String expiryDate;
    public String promoValidity;
    public String discountPercentage;

	@JsonProperty("promoImageUrl")
    public String promoImageUrl;
}
