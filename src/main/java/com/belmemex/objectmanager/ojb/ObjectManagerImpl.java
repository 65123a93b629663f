package com.belmemex.objectmanager.ojb;

import com.belmemex.dbupdater.DbKind;
import com.belmemex.dbupdater.DbMapping;
import com.belmemex.dbupdater.DbUpdater;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.Sequence;
import com.belmemex.objectmanager.BMClassLoader;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IEnumValue;
import com.belmemex.objectmanager.IObject;
import com.belmemex.objectmanager.IObjectManager;
import com.belmemex.objectmanager.ObjectManagerFactory;
import com.belmemex.objectmanager.OidSequenceManager;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.objectmanager.OqlQuery;
import com.belmemex.repository.DeploymentPackageHelper;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.ModelInfo;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.RelationDirection;
import com.belmemex.repository.RepositoryException;
import com.belmemex.repository.RoleCardinality;
import com.belmemex.repository.TypeDescriptor;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IEnumDescriptor;
import com.belmemex.repository.runtime.IEnumValueDescriptor;
import com.belmemex.repository.runtime.IRelationDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;
import com.belmemex.repository.runtime.RepositoryFactory;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.crimson.tree.XmlDocument;
import org.apache.ojb.broker.PBKey;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.accesslayer.conversions.JavaDate2SqlDateFieldConversion;
import org.apache.ojb.broker.accesslayer.conversions.JavaDate2SqlTimestampFieldConversion;
import org.apache.ojb.broker.metadata.ClassDescriptor;
import org.apache.ojb.broker.metadata.CollectionDescriptor;
import org.apache.ojb.broker.metadata.ConnectionPoolDescriptor;
import org.apache.ojb.broker.metadata.ConnectionRepository;
import org.apache.ojb.broker.metadata.DescriptorRepository;
import org.apache.ojb.broker.metadata.FieldDescriptor;
import org.apache.ojb.broker.metadata.JdbcConnectionDescriptor;
import org.apache.ojb.broker.metadata.MetadataManager;
import org.apache.ojb.broker.metadata.ObjectCacheDescriptor;
import org.apache.ojb.broker.metadata.ObjectReferenceDescriptor;
import org.apache.ojb.broker.metadata.SequenceDescriptor;
import org.apache.ojb.broker.util.sequence.HighLowSequence;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Implementation of ObjectManager.
 */
public class ObjectManagerImpl
  implements IObjectManager
{
  private static Map    managers;

  private IRepositoryDescriptor repository;
  private ConnectionImpl        internalConnection;
  private String                modelName;
  private String                dbUser;
  private String                dbPassword;
  private String                dbUrl;
  private File                  binariesFolder;
  private PBKey                 pbKey;
  private DescriptorRepository  ojbRepository;
  private ClassLoader           parentClassLoader;

  static {
    // Initialize static variables.
    managers = new HashMap ();

    System.getProperties().setProperty( "OJB.properties"
                                      , "com/belmemex/objectmanager/OJB.properties" );
  } // End of ObjectManagerImpl static code

  /**
   * Constructs object manager.
   * @param modelName name of database model.
   * @param dbUrl url of database where data is stored.
   * @param dbUser database user login name.
   * @param dbPassword database user password.
   */
  private ObjectManagerImpl( String modelName
                           , String dbUrl
                           , String dbUser
                           , String dbPassword
                           , File binariesFolder
                           , ClassLoader parentClassLoader )
  {
    synchronized (this) {
      this.modelName         = modelName;
      this.dbUrl             = dbUrl;
      this.dbUser            = dbUser;
      this.dbPassword        = dbPassword;
      this.binariesFolder    = binariesFolder;
      this.parentClassLoader = parentClassLoader;

      try {
        this.repository = createRepository( modelName );

        MetadataManager.getInstance().setEnablePerThreadChanges( true );
        this.pbKey      = createOjbConnectionDescriptor();
        createOjbRepositoryDescriptor( repository );
      }
      catch (RepositoryException e) {
        throw new OmRuntimeException( "om.create.exception.repository", e );
      }
      

      this.internalConnection =
        new ConnectionImpl( this
                          , null, dbUser, null, dbPassword );
    } // End of synchronized block
  } // End of constructor


  /**
   * Returns the descriptor repository for specified model QName.
   * @param modelName model name.
   */
  protected IRepositoryDescriptor createRepository( String modelName ) throws RepositoryException
  {
    IRepositoryDescriptor repository =
      RepositoryFactory.getInstance().getRepository( parentClassLoader
                                                  , modelName );
    return repository;
  } // End of createRepository method



  /**
   * Creates an OJB connection descriptor.
   * @return key of descriptor added to metadata manager, used for retrieving descriptor back.
   */
  private PBKey createOjbConnectionDescriptor()
  {
    ConnectionRepository cr       = MetadataManager.getInstance().connectionRepository();
    JdbcConnectionDescriptor jcd  = new JdbcConnectionDescriptor();

    jcd.setDriver( (String) ObjectManagerFactory.getDbProperties().get( ObjectManagerFactory.DB_PROPERTIES_DRIVER ) );
    jcd.setDbms( (String) ObjectManagerFactory.getDbProperties().get( ObjectManagerFactory.DB_PROPERTIES_PLATFORM ));
    jcd.setJdbcLevel( "2.0" );
    jcd.setProtocol( (String) ObjectManagerFactory.getDbProperties().get( ObjectManagerFactory.DB_PROPERTIES_PROTOCOL ) );
    jcd.setSubProtocol( (String) ObjectManagerFactory.getDbProperties().get( ObjectManagerFactory.DB_PROPERTIES_JDBCSUBPROTOCOL ) );
    jcd.setUseAutoCommit( JdbcConnectionDescriptor.AUTO_COMMIT_SET_FALSE );
    jcd.setUserName( dbUser );
    jcd.setPassWord( dbPassword );
    jcd.setDbAlias( dbUrl );

    PBKey result = createPbKey( modelName, dbUrl, dbUser, dbPassword );
    jcd.setJcdAlias( result.getAlias() );

    SequenceDescriptor seqd = new SequenceDescriptor( jcd );
    seqd.setSequenceManagerClass( OidSequenceManager.class );
    jcd.setSequenceDescriptor( seqd );

    ConnectionPoolDescriptor  cpd = new ConnectionPoolDescriptor();
    cpd.setMaxActive( 1 );
    cpd.setMaxWait( -1 );
    cpd.setMaxIdle( 1 );
    cpd.setWhenExhaustedAction( GenericObjectPool.WHEN_EXHAUSTED_BLOCK );
    jcd.setConnectionPoolDescriptor( cpd );

    ObjectCacheDescriptor ocd 
      = new ObjectCacheDescriptor( ObjectCachePerDatabaseImpl.class );
    Properties ocdProperties = new Properties();

    ocd.setConfigurationProperties( ocdProperties );
    jcd.setObjectCacheDescriptor( ocd );

    if( cr.getDescriptor( result ) != null ) {
      cr.removeDescriptor( result );
    }//end if
    cr.addDescriptor( jcd );
    return result;
  } // End of createOjbConnectionDescriptor method


  /**
   * Creates OJB descriptor repository for specified iceberg repository.
   * @param icebergRepository repository for which OJB descriptor is needed.
   */
  private void createOjbRepositoryDescriptor( IRepositoryDescriptor icebergRepository )
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();

    try {
      Thread.currentThread().setContextClassLoader( icebergRepository.getClassLoader() );
      // Create repository
      ojbRepository = new DescriptorRepository();

      // Add ojb hi/low sequence descriptor
      addOjbHiLoToOJbDescriptorRepository( ojbRepository );

      // Add classes to repository
      addClassesToOJbDescriptorRepository( ojbRepository, icebergRepository );
    }
    finally {
      Thread.currentThread().setContextClassLoader( loader );
    }
  } // End of createOjbRepositoryDescriptor method


  /**
   * Add iceberg classes to OJB descriptor repository.
   * @param dr OJB descriptor repository.
   * @param repository iceberg repository.
   */
  private void addClassesToOJbDescriptorRepository( DescriptorRepository dr
                                                  , IRepositoryDescriptor repository )
  {
    IClassDescriptor[] classes = repository.getClasses();

    // Add each class
    for( int i = 0; i < classes.length; i++) {
      ClassDescriptor cld = new ClassDescriptor( dr );
      cld.setClassOfObject( classes[i].getJavaVoClass() );
      cld.setTableName( DbMapping.getClassTableName( classes[i] ) );

      // Set class extents i.e. derived classes
      IClassDescriptor[] derivedClasses = repository.getDerivedClasses( classes[i] );
      for( int j = 0; j < derivedClasses.length; j++ ) {
        cld.addExtentClass( derivedClasses[j].getJavaVoClass() );
      } // End for(_,_,_) all derived classes

      // Add field descriptors for each attribute

      IAttributeDescriptor[] attributes = classes[i].getAttributes();
      int colNo = 1;

      // Add attributes
      for( int j = 0; j < attributes.length; j++ ) {
        FieldDescriptor fd =  new FieldDescriptor( cld, colNo++ );

        fd.setPersistentField( attributes[j].getClassDescriptor().getJavaVoClass()
                             , attributes[j].getName() );
        fd.setColumnName( DbMapping.getAttributeColumnName( attributes[j] ) );
        fd.setColumnType( DbMapping.ojbColumnTypeByAttributeType(attributes[j].getType()) );
        setOjbConverterClassByAttributeType( fd, attributes[j].getType() );

        if( attributes[j].getName().equals( "id" ) ) {
          fd.setPrimaryKey( true );
          fd.setAutoIncrement( true );
        } // End if( attributes[j].getName().equals( "id" )
        cld.addFieldDescriptor( fd );
      } // End for(_,_,colNo) all attributes

      // Add relationships
      IRoleDescriptor[] roles = classes[i].getHostedRoles();

      for( int j = 0; j < roles.length; j++ ) {
        IRoleDescriptor connRole = roles[j].getConnectedRole();

        // Cardinalities 2 and 3 are multiple, 0 and 1 are single.
        if( (roles[j].getCardinality() == RoleCardinality.MANY || roles[j].getCardinality() == RoleCardinality.ONE_OR_MORE) &&
            (connRole.getCardinality() == RoleCardinality.MANY || connRole.getCardinality() == RoleCardinality.ONE_OR_MORE) &&
            roles[j].isVisibleInClass() ) {
          // Multiple on both sides: collection through indirection table
          CollectionDescriptor colDesc = new CollectionDescriptor( cld );
          colDesc.setPersistentField( classes[i].getJavaVoClass(),
                                      connRole.getName() +"By"+ connRole.getRelationDescriptor().getName() );
          colDesc.setItemClass( connRole.getClassDescriptor().getJavaVoClass() );
          colDesc.setIndirectionTable( DbMapping.getRelationTableName( roles[j].getRelationDescriptor() ) );
          colDesc.addFkToThisClass( DbMapping.getRoleColumn( roles[j] ) );
          colDesc.addFkToItemClass( DbMapping.getRoleColumn( connRole ) );

          colDesc.setCollectionClass( ManyToManyHashSet.class );
          colDesc.setCascadeRetrieve( true );
          colDesc.setCascadeStore( false );
          colDesc.setCascadeDelete( connRole.isAutoDelete() );
          colDesc.setLazy( true );
          colDesc.setProxyPrefetchingLimit( 0 );
          cld.addCollectionDescriptor( colDesc );
        }
        else if( (roles[j].getCardinality() == RoleCardinality.EXACTLY_ONE ||
                  roles[j].getCardinality() == RoleCardinality.ZERO_OR_ONE) &&
                 (connRole.getCardinality() == RoleCardinality.MANY ||
                  connRole.getCardinality() == RoleCardinality.ONE_OR_MORE) &&
                 roles[j].isVisibleInClass() ) {
          constructManyToOneCollectionDescriptor( cld, classes[i], roles[j] );
        }
        else if( (roles[j].getCardinality() == RoleCardinality.MANY ||
                  roles[j].getCardinality() == RoleCardinality.ONE_OR_MORE) &&
                 (connRole.getCardinality() == RoleCardinality.EXACTLY_ONE ||
                  connRole.getCardinality() == RoleCardinality.ZERO_OR_ONE) ) {
          constructReferenceDescriptor( cld, classes[i], roles[j], colNo++ );
        }
        else if( (roles[j].getCardinality() == RoleCardinality.EXACTLY_ONE ||
                  roles[j].getCardinality() == RoleCardinality.ZERO_OR_ONE) &&
                 (connRole.getCardinality() == RoleCardinality.EXACTLY_ONE ||
                  connRole.getCardinality() == RoleCardinality.ZERO_OR_ONE )
               ) {
          IRoleDescriptor relA = roles[j].getRelationDescriptor().getRoleA();
          if( relA.equals(roles[j]) ) {
            constructReferenceDescriptor( cld, classes[i], roles[j], colNo++ );
          }
          else if( roles[j].getRelationDescriptor().getDirection() == RelationDirection.BI_DIRECTIONAL ) {
            constructManyToOneCollectionDescriptor( cld, classes[i], roles[j] );
          }
        }
      } // End for(_,_,colNo) all roles
      dr.setClassDescriptor(cld);
    } // End for(i,_,_) all classes
  } // End of addClassesToOJbDescriptorRepository method


  private void constructManyToOneCollectionDescriptor( ClassDescriptor ojbClassDesc
                                                     , IClassDescriptor icebergClassDesc
                                                     , IRoleDescriptor roleDesc )
  {
    IRoleDescriptor connRole = roleDesc.getConnectedRole();
    IRelationDescriptor relationDesc = connRole.getRelationDescriptor();

    CollectionDescriptor colDesc = new CollectionDescriptor( ojbClassDesc );
    colDesc.setPersistentField( icebergClassDesc.getJavaVoClass(),
                              connRole.getName() +"By"+ relationDesc.getName() );
    colDesc.setItemClass( connRole.getClassDescriptor().getJavaVoClass() );
    colDesc.addForeignKeyField( roleDesc.getName() +
                                "By" + relationDesc.getName() +
                                "__id" );
    colDesc.setCollectionClass( OneToManyHashSet.class );
    colDesc.setCascadeDelete( connRole.isAutoDelete() );
    colDesc.setCascadeStore( false );
    colDesc.setLazy( true );
    colDesc.setProxyPrefetchingLimit( 0 );
    ojbClassDesc.addCollectionDescriptor( colDesc );
  } // End of constructManyToOneCollectionDescriptor method


  private void constructReferenceDescriptor( ClassDescriptor ojbClassDesc
                                           , IClassDescriptor icebergClassDesc
                                           , IRoleDescriptor roleDesc
                                           , int fieldIndex
                                           )
  {
    IRoleDescriptor connRole = roleDesc.getConnectedRole();

    FieldDescriptor fd = new FieldDescriptor( ojbClassDesc, fieldIndex );

    fd.setPersistentField( icebergClassDesc.getJavaVoClass(),
                            connRole.getName() + "By"
                          + roleDesc.getRelationDescriptor().getName()
                          + "__id" );
    fd.setColumnName( DbMapping.getRoleFkColumn( connRole ) );
    fd.setColumnType( DbMapping.ojbColumnTypeByAttributeType(TypeDescriptor.OBJECTID) );
    setOjbConverterClassByAttributeType( fd, TypeDescriptor.OBJECTID );

    ojbClassDesc.addFieldDescriptor( fd );

    if( roleDesc.isVisibleInClass() ) {
      ObjectReferenceDescriptor refDesc = new ObjectReferenceDescriptor( ojbClassDesc );

      refDesc.setPersistentField( icebergClassDesc.getJavaVoClass(),
                                connRole.getName() +"By"+
                                connRole.getRelationDescriptor().getName() );

      refDesc.addForeignKeyField( fd.getAttributeName() );
      refDesc.setCascadeRetrieve( true );
      refDesc.setCascadeStore( false );
      refDesc.setCascadeDelete( connRole.isAutoDelete() );
      refDesc.setItemClass( connRole.getClassDescriptor().getJavaVoClass() );

      ojbClassDesc.addObjectReferenceDescriptor( refDesc );
    } // End if( roleDesc.isVisibleInClass() )
  } // End of constructReferenceDescriptor method


  /**
   * Returns the descriptor repository for database.
   */
  public IRepositoryDescriptor getRepositoryDescriptor()
  {
    return repository;
  } // End of getRepositoryDescriptor


  /**
   * Returns a dynamic space collection.
   */
  public Collection getDynamicSpaces()
  {
    IClassDescriptor descriptor = repository.getClassDescriptor( DynamicSpace.class );
    return getInternalConnection().getCollectionByOql( descriptor, null, null );
  } // End of getDynamicSpaces method


  /**
   * Finds and returns dynamic space by specified name.
   * @param dsName name of dynamic space.
   * @return found dynamic space or null.
   */
  public DynamicSpace getDynamicSpace( String dsName )
  {
    IConnection conn = getInternalConnection();
    return DynamicSpace.getDynamicSpace( conn, dsName );
  } // End of getDynamicSpace method


  /**
   * Finds and returns dynamic space by specified id.
   * @param spaceId id of dynamic space.
   * @return found dynamic space or null.
   */
  public DynamicSpace getDynamicSpace( ObjectId spaceId )
  {
    IConnection conn = getInternalConnection();
    return DynamicSpace.getDynamicSpace( conn, spaceId );
  } // End of getDynamicSpace method


  /**
   * Adds new dynamic space.
   * @param name name of dynamic space.
   * @param description description of dynamic space.
   * @param domainId id of domain.
   * @return created dynamic space.
   */
  public DynamicSpace addDynamicSpace( String name, String description, ObjectId domainId )
  {
    DynamicSpace object = DynamicSpace.newInstance( getInternalConnection() );

    if( domainId != null ) {
      VOManipulator.setId( OjbObject.getValueObject(object), domainId );
    }//end if
    object.setName( name );
    object.setDescription( description );
    object.addObjectByRelation( "Spaces", "dsList", object ); // Add dataspace to top level domain.
    getInternalConnection().store( object );

    return object;
  } // End of addDynamicSpace method


  /**
   * Drops specified dynamic space.
   * @param dspace dynamic space to be dropped.
   */
  public void dropDynamicSpace( DynamicSpace dspace )
  {
    getInternalConnection().delete( dspace );
  } // End of dropDynamicSpace method


  /**
   * Return an object manager connection.
   * @param userName User name to be used during the data access
   * @param password The password corresponding to the User name
   * @param dynamicSpace The dynamic space where the connection is created
   * @param lang Prefered language. If null, default server language will be used.
   * @return created connection, which has to be closed after use.
   */
  public IConnection getConnection( String userName, String password,
                                    DynamicSpace dynamicSpace, String lang )
  {
    return new ConnectionImpl( this, dynamicSpace, userName, lang, password );
  } // End of getConnection


  /**
   * Return an object manager connection.
   * @param userName User name to be used during the data access
   * @param password The password corresponding to the User name
   * @param dynamicSpace The dynamic space where the connection is created
   * @return created connection, which has to be closed after use.
   */
  public IConnection getConnection( String userName, String password, DynamicSpace dynamicSpace )
  {
    if( dynamicSpace == null ) {
      throw new OmRuntimeException( "Dynamic space is not specified" );
    }//end if

    return getConnection( userName, password, dynamicSpace, null );
  } // End of getConnection method


  /**
   * Returns the next value from sequence, where sequence name is the
   * specified name; if sequence name is not found
   * then new sequence starting at 1 is created.
   * @param sequenceName name of the sequence.
   * @return the next value from a sequence.
   */
  public synchronized Integer getSequenceValue( String sequenceName )
  {
    IConnection internalConn = getInternalConnection();
    IClassDescriptor descriptor = repository.getClassDescriptor( Sequence.class );
    OqlQuery seqOql = internalConn.createOqlQuery( descriptor, "name = $1" );
    Collection sequences = seqOql.queryCollection( new Object[] { sequenceName } );
    Integer value;

    if( sequences.isEmpty() ) {
      value = new Integer(1);
      Sequence newOne = Sequence.newInstance( internalConn );
      newOne.setName( sequenceName );
      newOne.setLastIdValue( value );
      internalConn.store( newOne );
    }
    else {
      Sequence found = (Sequence) sequences.iterator().next();
      value = new Integer( found.getLastIdValue().intValue() + 1 );
      found.setLastIdValue( value );
      internalConn.store( found );
    } // End checking sequences if's...else

    return value;
  } // End of getSequenceValue method


  /**
   * Returns an object manager internal connection
   * or throws an exception if connection is null.
   */
  ConnectionImpl getInternalConnection()
  {
    if( internalConnection == null ) {
      throw new OmRuntimeException( "object manager is shut down" );
    }

    return internalConnection;
  } // End of getInternalConnection


  /**
   * Return runtime enum values for specified enum.
   * @param enumDesc enum descriptor to obtain values for.
   * @return map with enum values
   */
  public Map getRuntimeEnumValues( IEnumDescriptor enumDesc )
  {
    IEnumValueDescriptor[] eValues = enumDesc.getEnumValues();

    try {
      Map result = new HashMap( eValues.length );
      for( int i = 0; i < eValues.length; i++ ) {
        Class enumClass = enumDesc.getJavaClass();
        IEnumValue eRtValue = (IEnumValue) enumClass.getDeclaredField( eValues[i].getName() ).get(null);
        result.put( eValues[i].getName(), eRtValue );
      } // End for(i,_,_) all enum values

      return result;
    }
    catch (Exception e) {
      // something went wrong
      throw new OmRuntimeException( "Exception while getting runtime values for enum: "+
                                    enumDesc.getName(), e );
    }
  } // End of getRuntimeEnumValues method


  /**
   * Adds HiLow sequence descriptor to OJB descriptor repository.
   * @param dr OJB descriptor repository.
   */
  private void addOjbHiLoToOJbDescriptorRepository( DescriptorRepository dr )
  {
    ClassDescriptor cld = new ClassDescriptor( dr );
    cld.setClassOfObject( HighLowSequence.class );
    cld.setTableName( "OJB_HL_SEQ" );
    int colNo = 1;

    FieldDescriptor fd =  new FieldDescriptor( cld, colNo++ );
    fd.setPersistentField( HighLowSequence.class, "tableName" );
    fd.setColumnName( "TABLENAME" );
    fd.setColumnType( "VARCHAR" );
    fd.setPrimaryKey( true );
    cld.addFieldDescriptor( fd );

    fd =  new FieldDescriptor( cld, colNo++ );
    fd.setPersistentField( HighLowSequence.class, "fieldName" );
    fd.setColumnName( "FIELDNAME" );
    fd.setColumnType( "VARCHAR" );
    fd.setPrimaryKey( true );
    cld.addFieldDescriptor( fd );

    fd =  new FieldDescriptor( cld, colNo++ );
    fd.setPersistentField( HighLowSequence.class, "maxKey" );
    fd.setColumnName( "MAX_KEY" );
    fd.setColumnType( "INTEGER" );
    cld.addFieldDescriptor( fd );

    fd =  new FieldDescriptor( cld, colNo++ );
    fd.setPersistentField( HighLowSequence.class, "grabSize" );
    fd.setColumnName( "GRAB_SIZE" );
    fd.setColumnType( "INTEGER" );
    cld.addFieldDescriptor( fd );

    fd =  new FieldDescriptor( cld, colNo++ );
    fd.setPersistentField( HighLowSequence.class, "version" );
    fd.setColumnName( "VERSION" );
    fd.setColumnType( "INTEGER" );
    fd.setLocking( true );
    cld.addFieldDescriptor( fd );

    dr.setClassDescriptor(cld);
  } // End of addOjbHiLoToOJbDescriptorRepository


  PBKey getPbKey()
  {
    return pbKey;
  }


  private static PBKey createPbKey( String modelName, String dbUrl, String dbUser, String dbPassword )
  {
    return new PBKey( modelName+"_"+dbUrl, dbUser, dbPassword );
  } // End of createPbKey method


  public static IObjectManager creatObjectManager( String modelName
                                                 , String dbUrl
                                                 , String dbUser
                                                 , String dbPassword
                                                 , File binariesFolder
                                                 , ClassLoader parentClassLoader )
  {
    synchronized (managers) {
      PBKey key = createPbKey( modelName, dbUrl, dbUser, dbPassword );
      IObjectManager manager = null;

      if( !managers.containsKey(key) ) {
        manager =
          new ObjectManagerImpl( modelName
                               , dbUrl
                               , dbUser
                               , dbPassword
                               , binariesFolder
                               , parentClassLoader );
        managers.put( key, manager );
      }
      else {
        manager = (IObjectManager) managers.get( key );
      }//end if
      return manager;
    } // End of synchronized(managers) block
  } // End of creatObjectManager method


  private static void setOjbConverterClassByAttributeType( FieldDescriptor fd, TypeDescriptor typeDesc )
  {
    Class  type = typeDesc.getJavaType();
  	String converter = null;

    if( type.equals( ObjectId.class ) ) {
  		converter = ObjectId2StringFieldConversion.class.getName();
  	}
    else {
      if( type.equals( Boolean.class ) ) {
        converter = Boolean2IntegerConversion.class.getName();
      }
      else {
        if( type.equals( LongBinaryItem.class ) ) {
          converter = LongBinaryItem2LongvarbinaryConversion.class.getName();
        }
        else if( typeDesc.equals( TypeDescriptor.DATETIME ) ) {
          converter = JavaDate2SqlTimestampFieldConversion.class.getName();
        }
        else if( typeDesc.equals( TypeDescriptor.DATE ) ) {
          converter = JavaDate2SqlDateFieldConversion.class.getName();
        }
      }
  	} // End checking converter...

  	if ( converter != null ) {
  		fd.setFieldConversionClassName(converter);
  	}
  } // End of setOjbConverterClassByAttributeType method


  /**
   * Restores objects from specified stream to specified DynamicSpace.
   * @param ds DynamicSpace to be restored from stream.
   * @param in input stream containing objects.
   */
  public void restore( DynamicSpace ds, InputStream in )
  {
    List packets = new ArrayList();

    try {
      ObjectInputStream objIn = (in instanceof ObjectInputStream)
                                ? (ObjectInputStream) in
                                : new ObjectInputStream( in );

      // reads objects until EOF reached.
      for( ObjectDataPacket dp = (ObjectDataPacket) objIn.readObject();
           dp != null;
           dp = (ObjectDataPacket) objIn.readObject()
          ) {
        packets.add( dp );
      }//end for
    }
    catch( EOFException e ) {
      // end of stream reached
    }
    catch( Exception e ) {
      throw new RuntimeException( e );
    }

    // set only attributes to all objects
    for( Iterator iter = packets.iterator(); iter.hasNext(); ) {
      ObjectDataPacket element = (ObjectDataPacket) iter.next();
      ObjectDataPacket.processUpdateOnlyAttributes( getInternalConnection(), element );
    }//end for

    // set only relations to all objects, then put each into the space restored to
    for( Iterator iter = packets.iterator(); iter.hasNext(); ) {
      ObjectDataPacket element = (ObjectDataPacket) iter.next();
      IObject object = ObjectDataPacket.processUpdateOnlyRelations( getInternalConnection(), element );
      if( ds != null && object != null ) {
        object.share( ds );
        getInternalConnection().storeInternally( object, false );
      }
    }//end for

  } // End of restore method


  /**
   * Returns OJB descriptor repository used by this object manager.
   * @return OJB descriptor repository used by this object manager.
   */
  public DescriptorRepository getOjbRepository()
  {
    return ojbRepository;
  } // End of getOjbRepository method


  /**
   * Returns binaries folder of this object manager.
   * @return binaries folder of this object manager.
   */
  public File getBinariesFolder()
  {
    return binariesFolder;
  } // End of getBinariesFolder method


  /**
   * Analyzes update of database before update.
   * @param newModelBinary new model binary.
   * @return text of the first node of the analysis report document.
   */
  public StringBuffer analyzeDatabaseBeforeUpdate( byte[] newModelBinary )
  {
    // Validate input parameter.
    if( newModelBinary == null ) {
      throw new IllegalArgumentException();
    }//end if

    // Get new model info
    ModelInfo mInfo = DeploymentPackageHelper.getModelInfo( new ByteArrayInputStream(newModelBinary) );

    // Obtain a broker
    PersistenceBroker broker = getInternalConnection().createBroker();
    ClassLoader parentLoader = Thread.currentThread().getContextClassLoader();

    try {
      ClassLoader loader = new BMClassLoader( new LongBinaryItem(new String(), newModelBinary), parentLoader );
      IRepositoryDescriptor repository =
        RepositoryFactory.getInstance().getRepository( loader, mInfo.getName() );
      int dbKind = DbKind.getKindConstant( (String) ObjectManagerFactory.getDbProperties().get( ObjectManagerFactory.DB_PROPERTIES_PLATFORM ) );
      String userName = dbUser; // the user (on Derby, the schema) of this manager
      String password = dbPassword;

      DbUpdater updater = new DbUpdater( dbKind, "", dbUrl, userName, password );
      XmlDocument doc = updater.analyze( repository, broker.serviceConnectionManager().getConnection(), DbUpdater.SIMPLE_LOG );
      NodeList list = doc.getDocumentElement().getChildNodes();
      Node node = (list.getLength() > 0 ? list.item(0) : null);
      String result = "";

      if( node instanceof Text ) {
        result = ((Text) node).getData();
      }//end if

      return new StringBuffer( result );
    }
    catch( Exception e ) {
      throw new RuntimeException( e );
    }
    finally {
      getInternalConnection().releaseBroker( broker );
    } // End of try...finally block
  } // End of analyzeDatabaseBeforeUpdate method


  /**
   * Updates database according to new model and newModelBinary.
   * @param newModelBinary new model binary.
   */
  public void updateDatabase( byte[] newModelBinary )
  {
    // Validate input parameter.
    if( newModelBinary == null ) {
      throw new IllegalArgumentException();
    }//end if

    // Get new model info
    ModelInfo mInfo = DeploymentPackageHelper.getModelInfo( new ByteArrayInputStream(newModelBinary) );

    // Obtain a broker
    PersistenceBroker broker = getInternalConnection().createBroker();

    try {
      ClassLoader loader = new BMClassLoader( new LongBinaryItem(new String(), newModelBinary),
                                              Thread.currentThread().getContextClassLoader() );
      IRepositoryDescriptor repository =
        RepositoryFactory.getInstance().getRepository( loader, mInfo.getName() );
      int dbKind = DbKind.getKindConstant( (String) ObjectManagerFactory.getDbProperties().get( ObjectManagerFactory.DB_PROPERTIES_PLATFORM ) );
      String userName = dbUser; // the user (on Derby, the schema) of this manager
      String password = dbPassword;

      DbUpdater updater = new DbUpdater( dbKind, "", dbUrl, userName, password );
      updater.analyze( repository, broker.serviceConnectionManager().getConnection(), DbUpdater.SIMPLE_LOG );
      updater.update( broker.serviceConnectionManager().getConnection() );
      // the next manager made for this database reads the new model
      removeFromManagers();
    }
    catch( Exception e ) {
      throw new RuntimeException( e );
    }
    finally {
      getInternalConnection().releaseBroker( broker );
    } // End of try...finally block

  } // End of updateDatabase method


  /**
   * Removes model from memory.
   */
  public void shutdown()
  {
    PersistenceBroker broker = getInternalConnection().createBroker();
    try {
      broker.serviceConnectionManager().getConnection().close();
    }
    catch (Exception e) {
      // do nothing
    } // End of try...catch block
    finally {
      getInternalConnection().releaseBroker( broker );
    }

    internalConnection = null;
    removeFromManagers();
  } // End of shutdown method


  /**
   * Takes this manager out of the managers map, so the next one made for its database is new.
   */
  private void removeFromManagers()
  {
    synchronized (managers) {
      if( managers.get( pbKey ) == this ) {
        managers.remove( pbKey );
      }
    }
  } // End of removeFromManagers method
} // End of ObjectManagerImpl class
