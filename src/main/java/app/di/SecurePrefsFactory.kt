package app.di

object SecurePrefsFactory : () -> Any {
  /**
   * Every call creates a new KeyStoreHolder.
   */
  override fun invoke(): Any = KeyStoreHolder(E9.J_2.m)
}
