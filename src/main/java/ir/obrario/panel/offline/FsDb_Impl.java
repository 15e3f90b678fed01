/*
 * Supplies the concrete offline database. Each data-access object is built on demand through a
 * LazyHolder wrapping a DaoProvider tagged 0 to 4, and each accessor casts the holder's value to
 * its own type. The other overrides give Database its setup: an OpenHelperImpl bound to this
 * database, an invalidation tracker over the five tables, empty auto-migration collections, and a
 * type-converter map keyed by the five DAO classes.
 */
package ir.obrario.panel.offline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.CacheDao;
import unnamed.ClassKeys;
import unnamed.DaoProvider;
import unnamed.EmptyLists;
import unnamed.InvalidationTracker;
import unnamed.KeyValueStore;
import unnamed.LazyHolder;
import unnamed.ListLoader;
import unnamed.OfflineDatabaseDelegate;
import unnamed.OpenHelperImpl;
import unnamed.OutboxDao;
import unnamed.ProductDao;

public final class FsDb_Impl extends FsDb {
  public static final int DEFAULT_VALUE;

  public final LazyHolder productDaoLazy;

  public final LazyHolder categoryDaoLazy;

  public final LazyHolder kvDaoLazy;

  public final LazyHolder outboxDaoLazy;

  public final LazyHolder cacheDaoLazy;

  static {
    DEFAULT_VALUE = 0;
  }

  public FsDb_Impl() {
    super();
    // The byte tag is all that tells the five providers apart, and the casts in the accessors
    // below assume tag 0 yields a ProductDao, 1 a ListLoader, 2 a KeyValueStore, 3 an OutboxDao
    // and 4 a CacheDao, so tags and accessors must change together.
    this.productDaoLazy = new LazyHolder(new DaoProvider(this, (byte) 0));
    this.categoryDaoLazy = new LazyHolder(new DaoProvider(this, (byte) 1));
    this.kvDaoLazy = new LazyHolder(new DaoProvider(this, (byte) 2));
    this.outboxDaoLazy = new LazyHolder(new DaoProvider(this, (byte) 3));
    this.cacheDaoLazy = new LazyHolder(new DaoProvider(this, (byte) 4));
  }

  @Override
  public OfflineDatabaseDelegate createOpenHelper() {
    return new OpenHelperImpl(this);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final LinkedHashMap _shadowTablesMap = new LinkedHashMap();
    final LinkedHashMap _viewTables = new LinkedHashMap();
    // The two maps stay empty, so no shadow or view tables are registered; only these five table
    // names are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "products", "categories", "kv", "outbox", "cache");
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // An empty set means no auto-migration specs are required.
    final Set _autoMigrationSpecsSet = new LinkedHashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(
      final LinkedHashMap autoMigrationSpecs) {
    // No auto-migrations are supplied, and the spec map passed in is ignored.
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  @Override
  public LinkedHashMap getTypeConverters() {
    final LinkedHashMap _typeConvertersMap = new LinkedHashMap();
    // Every DAO class key maps to the same EmptyLists.INSTANCE value.
    _typeConvertersMap.put(ClassKeys.forClass(ProductDao.class), EmptyLists.INSTANCE);
    _typeConvertersMap.put(ClassKeys.forClass(ListLoader.class), EmptyLists.INSTANCE);
    _typeConvertersMap.put(ClassKeys.forClass(KeyValueStore.class), EmptyLists.INSTANCE);
    _typeConvertersMap.put(ClassKeys.forClass(OutboxDao.class), EmptyLists.INSTANCE);
    _typeConvertersMap.put(ClassKeys.forClass(CacheDao.class), EmptyLists.INSTANCE);
    return _typeConvertersMap;
  }

  @Override
  public ProductDao productDao() {
    // If the tag 0 provider yields anything other than a ProductDao, this cast throws
    // ClassCastException; the other accessors behave the same way for their own tags.
    return (ProductDao) productDaoLazy.getValue();
  }

  @Override
  public ListLoader categoryDao() {
    return (ListLoader) categoryDaoLazy.getValue();
  }

  @Override
  public KeyValueStore kvDao() {
    return (KeyValueStore) kvDaoLazy.getValue();
  }

  @Override
  public OutboxDao outboxDao() {
    return (OutboxDao) outboxDaoLazy.getValue();
  }

  @Override
  public CacheDao cacheDao() {
    return (CacheDao) cacheDaoLazy.getValue();
  }
}
