/*
 * Describes one end of a relation: its name, captions, the class it refers to, how many instances
 * it allows and whether deletion cascades through it. The repository is reached through the owning
 * relation, so that relation must be set for any repository lookup to work. Names are checked as
 * Java identifiers and as unique among the relation's roles, and each successful change marks the
 * descriptor modified. load reads the cardinality, class and auto-delete attributes through the
 * same setters or lookups, and save writes them back.
 */
package com.belmemex.repository;

import com.belmemex.repository.util.JavaLexicalStructure;

import org.w3c.dom.Element;

public class RoleDescriptor extends FullNamedDescriptor {
	/**
	 * Defaults to "0..1" until it is set or loaded.
	 */
	protected int cardinality = RoleCardinality.ZERO_OR_ONE;
	protected ClassDescriptor classDescriptor;
	private RelationDescriptor relationDescriptor;
	protected boolean autoDelete = false;
	
	public RoleDescriptor(RelationDescriptor relationDescriptor){
		this.relationDescriptor= relationDescriptor;
	}

	/**
	 * There is no repository field here, so the relation must be non-null.
	 */
	public RepositoryDescriptor getRepositoryDescriptor() {
		return getRelationDescriptor().getRepositoryDescriptor();
	}

	public int getCardinality(){
		return cardinality;
	}

	public ClassDescriptor getSourceClass(){
		return classDescriptor;
	}

	public RelationDescriptor getRelationDescriptor(){
		return relationDescriptor;
	}

	public String getTagName() {
		return TAG_ROLE;
	}
	
	/**
	 * The relation's name is part of the caption key, "S_ROLE_<RELATION>_<ROLE>", so roles of the
	 * same name in other relations keep their own captions.
	 */
	protected String getStringResourceTagName(){
		return new StringBuffer().append(TAG_ROLE).append("_").append(getRelationDescriptor().getName()).toString();
	}
	
	public boolean isAutoDelete(){
		return autoDelete;
	}
	
	/**
	 * Only validates; the current name passes without checks. Any other name must be a valid
	 * identifier and must not be reported by containsRoleDescriptor.
	 */
	public void checkName(String name) throws RepositoryException{
		if((getName()==null)||!getName().equals(name)){
			JavaLexicalStructure.checkValid(name);
			if(getRelationDescriptor().containsRoleDescriptor(this,name)){
				throw RepositoryException.generate("ROLE_EXIST",new String[]{name,getRelationDescriptor().getName()});
			}
		}
	}
	
	public void setAutoDelete(boolean autoDelete){
		this.autoDelete = autoDelete;
		markModified(this);
	}
	
	public void setCaption(String s) throws RepositoryException {
		super.setCaption(s);
		markModified(this);
	}
	
	public void setCaption(String s,LanguageDescriptor language) throws RepositoryException {
		super.setCaption(s,language);
		markModified(this);
	}
	
	public void setName(String s) throws RepositoryException {
		if((getName()==null)||!getName().equals(s)){
			JavaLexicalStructure.checkValid(s);
			if(!getRelationDescriptor().containsRoleDescriptor(this,s)){
				super.setName(s);
				markModified(this);
			}else{
				throw RepositoryException.generate("ROLE_EXIST",new String[]{s,getRelationDescriptor().getName()});
			}
		}
	}
	
	/**
	 * Rejects codes outside 0..3 with INVALID_CARDINALITY and leaves the current value unchanged.
	 */
	public void setCardinality(int cardinality)throws RepositoryException {
		if(RoleCardinality.isCorrectCardinalityNumber(cardinality)){
			this.cardinality=cardinality;
			markModified(this);
		}else{
			throw RepositoryException.generate("INVALID_CARDINALITY");
		}
	}
	
	/**
	 * The class must be non-null and must be found by its full name in the repository; otherwise
	 * CLASS_NOT_FOUND is thrown and the current class is kept.
	 */
	public void setSourceClass(ClassDescriptor classDescriptor)throws RepositoryException{
		if(getRepositoryDescriptor().containsClassDescriptorAll(classDescriptor.getFullName())){
			this.classDescriptor = classDescriptor;
			markModified(this);
		}else{
			throw RepositoryException.generate("CLASS_NOT_FOUND",new String[]{classDescriptor.getName()});
		}
	}
	
	/**
	 * The cardinality goes through setCardinality, so an out-of-range code throws and non-numeric
	 * text throws NumberFormatException. A failed class lookup is ignored and keeps the current
	 * class. Because setters are used, loading can mark the descriptor modified.
	 */
	protected void load(Element xmlElement)throws RepositoryException{
		super.load(xmlElement);
		if(xmlElement.hasAttribute(ATTR_CARDINALITY)){
			setCardinality(Integer.parseInt(xmlElement.getAttribute(ATTR_CARDINALITY)));
		}
		if(xmlElement.hasAttribute(ATTR_CLASSNAME)){
			try{
				classDescriptor = getRepositoryDescriptor().getClassDescriptorAll(String.valueOf(xmlElement.getAttribute(ATTR_CLASSNAME)));
			}catch(Exception e){}
		}
		if(xmlElement.hasAttribute(ATTR_AUTODELETE)){
			if(xmlElement.getAttribute(ATTR_AUTODELETE).equals(VALUE_TRUE)){
				setAutoDelete(true);
			}
		}
	}
	
	/**
	 * The source class must be set, since its full name is always written. auto-delete is written
	 * only when true, and its absence is read back as false.
	 */
	protected void save(Element xmlElement)throws RepositoryException{
		super.save(xmlElement);
		xmlElement.setAttribute(ATTR_CLASSNAME,getSourceClass().getFullName());
		xmlElement.setAttribute(ATTR_CARDINALITY, Integer.toString(getCardinality()));
		if(autoDelete){
			xmlElement.setAttribute(ATTR_AUTODELETE, VALUE_TRUE);
		}
	}
}
