// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.botp;

/** A condition as the condition picker returns it in JSON. */
public class CRCondition {
    private String exprDesc;
    private String exprTran;

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }
}
