// Stand-in for Kingdee Cosmic kd.bos.entity.plugin.args.BeginOperationTransactionArgs, written from the project's callers.
package kd.bos.entity.plugin.args;

/**
 * This stub carries no data, unlike Cosmic, where these arguments hold the operation's data
 * entities.
 */
public class BeginOperationTransactionArgs {
}
