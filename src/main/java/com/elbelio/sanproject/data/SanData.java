package com.elbelio.sanproject.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SanData extends SanObject implements SanClass, SanDataNode, Serializable, Cloneable {

    private static final long serialVersionUID = 8570392375585038643L;

    protected String id;

    protected SanAttrs attrs;

    /* true when this data is the "GeneralParameter" data */
    protected boolean isGeneralParameter;

    /*
     * Set on the first "ClientInfo" object of a GeneralParameter data:
     * 0 : implementation version of this package, 1 : class name of the caller
     */
    protected String[] hiddenMembers;

    protected boolean isLoginBySN2;

    protected SanData() {}

    protected SanData(String id) throws SanDataException {
        clazz = new SanClassImpl(this, 0);
        parentDataNode = null;
        valueList = null; // set in initialize()
        this.id = id;
        attrs = new SanAttrs("Data");

        if (id.equals("GeneralParameter")) {
            isGeneralParameter = true;
        } else {
            isGeneralParameter = false;
        }
        hiddenMembers = null;
    }

    protected void copyTo(SanData data) {
        data.id = id;
        data.attrs = attrs;
        data.isGeneralParameter = isGeneralParameter;
        data.hiddenMembers = hiddenMembers;
        super.copyTo(data);
    }

    @Override
    public SanData clone() {
        SanData data = new SanData();
        data.parentDataNode = null;
        this.copyTo(data);
        return data;
    }

    @Override
    public int index() {
        return 0;
    }

    @Override
    public String key() {
        return id;
    }

    @Override
    public String type() {
        return attrs.type();
    }

    @Override
    public SanAttrs attrs() {
        return attrs;
    }

    @Override
    public Object attr(String attrKey) throws SanDataException {
        if (attrKey.equals("type")) {
            return this.type();
        }

        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_ATTR_KEY, String.format("attrKey=%s", attrKey));

    }

    @Override
    public SanClass parentClass() {
        return null;
    }

    @Override
    public String path() {
        return clazz.path();
    }

    @Override
    public int memberIndex(String memberKey) throws SanDataException {
        return clazz.memberIndex(memberKey);
    }

    @Override
    public SanClass memberClass(int index) {
        return clazz.memberClass(index);
    }

    @Override
    public SanClass memberClass(String memberKey) throws SanDataException {
        return clazz.memberClass(memberKey);
    }

    @Override
    public int numberOfMembers() {
        return clazz.numberOfMembers();
    }

    @Override
    public List<String> memberKeyList() {
        return clazz.memberKeyList();
    }

    @Override
    public List<SanClass> memberClassList() {
        return clazz.memberClassList();
    }

    @Override
    public SanObject newObj(String className) throws SanDataException {
        if (isGeneralParameter && (hiddenMembers == null) && (className.equals("ClientInfo"))) {
            // record the package version and the calling class
            hiddenMembers = new String[2];
            hiddenMembers[0] = Package.getPackage("com.elbelio.sanproject.data").getImplementationVersion();
            StackTraceElement[] es = Thread.currentThread().getStackTrace();
            hiddenMembers[1] = es[2].getClassName();
        }

        return super.newObj(className);
    }

    protected void initialize() {
        clazz.optimizeMemoryUsage();
        valueList = new ArrayList<Object>(clazz.numberOfMembers());

        for (int i = 0; i < clazz.numberOfMembers(); i++) {
            valueList.add(null);
        }
    }

    @Override
    public void optimizeMemoryUsage() {
        for (Object o : valueList) {
            if (o instanceof SanObject) {
                ((SanObject) o).optimizeMemoryUsage();
            } else if (o instanceof SanList) {
                ((SanList) o).optimizeMemoryUsage();
            }
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SanData)) {
            return false;
        }

        SanData data = (SanData) o;
        if (!key().equals(data.key())) {
            return false;
        } else if (!attrs.equals(data.attrs)) {
            return false;
        } else if (!clazz.equals(data.clazz)) {
            return false;
        }

        return equalsValuesOf(data);
    }

    public String id() {
        return id;
    }

    public void setLoginBySN2(boolean isSN2) {
        isLoginBySN2 = isSN2;
    }

    public boolean getLoginBySN2() {
        return isLoginBySN2;
    }
}
