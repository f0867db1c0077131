package app.files

/**
 * The base of the file-listing helpers (PathListing).
 */
abstract class FileSearchBase
