/*
 * Groups Offset entries under an Offsets root element, one child per item, so offsets for
 * partitions 0 and 1 produce two Offset children.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Offsets")
public class Offsets {

	/**
	 * The list keeps the order of the Offset elements in the XML.
	 */
	@XmlElements({
        @XmlElement(name = "Offset", type = Offset.class)
    })
    private List<Offset> offsetsList;
	
	public Offsets() {
		
	}
	
	public Offsets(List<Offset> offsetsList) {
		this.offsetsList = offsetsList;
	}

	public List<Offset> getOffsetsList() {
		return offsetsList;
	}

	public void setOffsetsList(List<Offset> offsetsList) {
		this.offsetsList = offsetsList;
	}
	
}
