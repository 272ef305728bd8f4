package smart.topogiggio.visitor;

/**
 * Pass over the breakers and switches; it sets nothing that the output or the audits read.
 */
public class SwitchVisitor extends AbstractVisitor {
}
