/*
 * A topic filter bound from a required filter attribute, plus a process reference that is set at
 * runtime and that JAXB ignores.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import de.lanritro.integration.starter.ProcessReference;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Topic")
@XmlAccessorType(XmlAccessType.FIELD)
public class Topic {

	@XmlAttribute(required = true)
	private String filter;
	
	/**
	 * Set only through setProcess, so unmarshalling leaves it null.
	 */
	@XmlTransient
	private ProcessReference process;
	
	/**
	 * filter has no setter, so only this constructor or JAXB field access can set it.
	 */
	public Topic(String filter) {
		this.filter = filter;
	}
	
	public Topic() {
		
	}

	public String getFilter() {
		return filter;
	}

	public ProcessReference getProcess() {
		return this.process;
	}
	
	public void setProcess(ProcessReference ref) {
		this.process = ref;
	}
}
