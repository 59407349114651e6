/*
 * Pairs a partition number with a position in that partition, written as an Offset element with
 * both values as attributes.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Offset")
public class Offset {

	/**
	 * Primitive fields default to 0, so a missing partitionId or value attribute reads as 0, not
	 * null.
	 */
	@XmlAttribute
	private int partitionId;
	
	@XmlAttribute
	private long value;

	public Offset() {
		
	}
	
	public Offset(int partitionId, long value) {
		this.partitionId = partitionId;
		this.value = value;
	}
	
	public int getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(int partitionId) {
		this.partitionId = partitionId;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
	
	
	
}
