package app.di

/** The ELK user-id storage; [UserIdStore] keeps it in shared preferences. */
interface StorageELK
