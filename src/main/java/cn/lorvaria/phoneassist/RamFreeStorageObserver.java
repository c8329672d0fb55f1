package cn.lorvaria.phoneassist;

/**
 * CleanRAMPage's observer of the freed caches; the same as CleanPage's.
 */
class RamFreeStorageObserver extends FreeStorageObserver {
}
