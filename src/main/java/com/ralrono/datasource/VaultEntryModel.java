/*
 * A plain data holder for one catalogue-style entry, filled from JSON by Gson and also
 * Serializable so it can be passed whole between components. Gson reads and writes the fields
 * directly, so the getters and setters only serve Java callers and play no part in parsing.
 * Missing JSON keys leave the defaults: null for strings and lists, false for the flags, 0 for the
 * count.
 */
package com.ralrono.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Fields are package-private, so other classes in this package can read and write them without the
 * accessors.
 */
public class VaultEntryModel implements Serializable {

	/**
	 * Several fields are declared on one line. Gson still maps each one by its own field name.
	 */
	String id, interfaceId, modelNumber;
	/**
	 * Pins the JSON key to "SKU" whatever field naming policy the Gson instance uses, so renaming
	 * the field would not change the wire name.
	 */
	@SerializedName("SKU")
	String SKU;
	String name, description;
	/**
	 * The boolean getters below use a get prefix rather than is. Gson works on fields, so that
	 * naming has no effect on JSON.
	 */
	boolean displayPrimaryCode, displayCustomModelNumber, isCustomModelNumberEditable;
	String masterCodeLabel, primaryCodeLabel, customModelNumberLabel, customModelNumberPlaceholder;
	/**
	 * A primitive int, so an absent or null JSON value reads as 0, not null; callers cannot tell
	 * "none" from "not sent".
	 */
	int numberOfAdditionalCodes;
	String additionalCodeNameLabel, additionalCodeNamePlaceholder, additionalCodeValueLabel, additionalCodeValuePlaceholder;
	String videoUrl;
	/**
	 * Element type is VaultEntryFile; each list stays null when its key is absent, so callers must
	 * null-check before iterating.
	 */
	List<VaultEntryFile> images, logos;
	/**
	 * Untyped maps: Gson fills Map<String, Object> with its own map type, and JSON numbers come
	 * back as Double. Readers must cast each value themselves.
	 */
	List<Map<String, Object>> manuals;
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getInterfaceId() {
		return this.interfaceId;
	}
	
	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}
	
	public String getModelNumber() {
		return this.modelNumber;
	}
	
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	
	public String getSKU() {
		return this.SKU;
	}
	
	public void setSKU(String SKU) {
		this.SKU = SKU;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean getDisplayPrimaryCode() {
		return this.displayPrimaryCode;
	}
	
	public void setDisplayPrimaryCode(boolean displayPrimaryCode) {
		this.displayPrimaryCode = displayPrimaryCode;
	}
	
	public boolean getDisplayCustomModelNumber() {
		return this.displayCustomModelNumber;
	}
	
	public void setDisplayCustomModelNumber(boolean displayCustomModelNumber) {
		this.displayCustomModelNumber = displayCustomModelNumber;
	}
	
	public boolean getIsCustomModelNumberEditable() {
		return this.isCustomModelNumberEditable;
	}
	
	public void setIsCustomModelNumberEditable(boolean isCustomModelNumberEditable) {
		this.isCustomModelNumberEditable = isCustomModelNumberEditable;
	}
	
	public String getMasterCodeLabel() {
		return this.masterCodeLabel;
	}
	
	public void setMasterCodeLabel(String masterCodeLabel) {
		this.masterCodeLabel = masterCodeLabel;
	}
	
	public String getPrimaryCodeLabel() {
		return this.primaryCodeLabel;
	}
	
	public void setPrimaryCodeLabel(String primaryCodeLabel) {
		this.primaryCodeLabel = primaryCodeLabel;
	}
	
	public String getCustomModelNumberLabel() {
		return this.customModelNumberLabel;
	}
	
	public void setCustomModelNumberLabel(String customModelNumberLabel) {
		this.customModelNumberLabel = customModelNumberLabel;
	}
	
	public String getCustomModelNumberPlaceholder() {
		return this.customModelNumberPlaceholder;
	}
	
	public void setCustomModelNumberPlaceholder(String customModelNumberPlaceholder) {
		this.customModelNumberPlaceholder = customModelNumberPlaceholder;
	}
	
	public int getNumberOfAdditionalCodes() {
		return this.numberOfAdditionalCodes;
	}
	
	public void setNumberOfAdditionalCodes(int numberOfAdditionalCodes) {
		this.numberOfAdditionalCodes = numberOfAdditionalCodes;
	}
	
	public String getAdditionalCodeNameLabel() {
		return this.additionalCodeNameLabel;
	}
	
	public void setAdditionalCodeNameLabel(String additionalCodeNameLabel) {
		this.additionalCodeNameLabel = additionalCodeNameLabel;
	}
	
	public String getAdditionalCodeNamePlaceholder() {
		return this.additionalCodeNamePlaceholder;
	}
	
	public void setAdditionalCodeNamePlaceholder(String additionalCodeNamePlaceholder) {
		this.additionalCodeNamePlaceholder = additionalCodeNamePlaceholder;
	}
	
	public String getAdditionalCodeValueLabel() {
		return this.additionalCodeValueLabel;
	}
	
	public void setAdditionalCodeValueLabel(String additionalCodeValueLabel) {
		this.additionalCodeValueLabel = additionalCodeValueLabel;
	}
	
	public String getAdditionalCodeValuePlaceholder() {
		return this.additionalCodeValuePlaceholder;
	}
	
	public void setAdditionalCodeValuePlaceholder(String additionalCodeValuePlaceholder) {
		this.additionalCodeValuePlaceholder = additionalCodeValuePlaceholder;
	}
	
	public String getVideoUrl() {
		return this.videoUrl;
	}
	
	/**
	 * The setter is spelled with URL while the field and getter use Url. Gson serialization goes
	 * through the field and ignores this name.
	 */
	public void setVideoURL(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this model.
	 */
	public List<VaultEntryFile> getImages() {
		return this.images;
	}
	
	public void setImages(List<VaultEntryFile> images) {
		this.images = images;
	}
	
	public List<VaultEntryFile> getLogos() {
		return this.logos;
	}
	
	public void setLogos(List<VaultEntryFile> logos) {
		this.logos = logos;
	}
	
	public List<Map<String, Object>> getManuals() {
		return this.manuals;
	}
	
	public void setManuals(List<Map<String, Object>> manuals) {
		this.manuals = manuals;
	}

}
