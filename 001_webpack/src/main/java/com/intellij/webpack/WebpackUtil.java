/*
 * Classifies the webpack version used by a project into a coarse major-version bucket. The
 * declared dependency range in the project's root package.json is read first. The installed
 * node_modules/webpack/package.json is used only when that range is inconclusive or there is no
 * root package.json. In unit-test mode, a value stored on the project under
 * FORCE_WEBPACK_VERSION_IN_TEST_KEY takes priority over both.
 */
package com.intellij.webpack;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public final class WebpackUtil {
  @TestOnly
  public static final Key<WebpackVersion> FORCE_WEBPACK_VERSION_IN_TEST_KEY = Key.create("JavaScript.Webpack.Version.For.Tests");
  private static final String WEBPACK = "webpack";

  @NotNull
  public static WebpackVersion getWebpackVersion(@NotNull Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      final WebpackVersion version = project.getUserData(FORCE_WEBPACK_VERSION_IN_TEST_KEY);
      if (version != null) return version;
    }

    final VirtualFile projectBaseDir = ProjectUtil.guessProjectDir(project);
    // Default or disposed projects, and projects without a guessable base directory, are treated
    // as not using webpack.
    if (!project.isDefault() && projectBaseDir != null && !project.isDisposed()) {
      VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(projectBaseDir);
      if (packageJson != null) {
        WebpackVersion webpackVersion = checkInPackageJsonVersion(packageJson);
        // The fallback runs only on UNKNOWN. A package.json that exists but has no webpack
        // dependency yields NO, and NO is returned without looking at node_modules.
        if (!WebpackVersion.UNKNOWN.equals(webpackVersion)) return webpackVersion;
      }
      return getWebpackVersionFromNodeModules(projectBaseDir);
    }
    return WebpackVersion.NO;
  }

  private static WebpackVersion getWebpackVersionFromNodeModules(@NotNull VirtualFile folder) {
    VirtualFile webpackPackageJson = VfsUtil.findRelativeFile(folder,
                                                              "node_modules",
                                                              WEBPACK,
                                                              "package.json");
    if (webpackPackageJson != null) {
      PackageJsonData data = PackageJsonData.getOrCreate(webpackPackageJson);
      if (data.getVersion() != null) {
        // Majors 4 and up give LIKE4 and majors 2–3 give LIKE2. Major 1, or a missing version,
        // falls through to NO.
        if (data.getVersion().getMajor() >= 4) return WebpackVersion.LIKE4;
        if (data.getVersion().getMajor() >= 2) return WebpackVersion.LIKE2;
      }
    }
    return WebpackVersion.NO;
  }

  @NotNull
  private static WebpackVersion checkInPackageJsonVersion(@NotNull VirtualFile packageJson) {
    final PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
    // Dependency sections are merged, so webpack is found in any of them.
    PackageJsonData.PackageJsonDependencyEntry dependencyEntry = data.getAllDependencyEntries().get(WEBPACK);
    if (dependencyEntry != null) {
      String versionRange = dependencyEntry.getVersionRange();
      // Ranges are tested against 4 before 2, so a range that qualifies for both returns LIKE4. An
      // UNSURE answer at either step returns UNKNOWN so the caller falls back to the installed
      // version.
      ThreeState four = PackageJsonUtil.isVersionGreaterOrEqualMajor(versionRange, 4);
      if (ThreeState.YES.equals(four)) return WebpackVersion.LIKE4;
      if (ThreeState.UNSURE.equals(four)) return WebpackVersion.UNKNOWN;
      ThreeState two = PackageJsonUtil.isVersionGreaterOrEqualMajor(versionRange, 2);
      if (ThreeState.YES.equals(two)) return WebpackVersion.LIKE2;
      if (ThreeState.UNSURE.equals(two)) return WebpackVersion.UNKNOWN;
    }
    return WebpackVersion.NO;
  }

  /**
   * Outside the test override, getWebpackVersion never returns UNKNOWN, because UNKNOWN always
   * triggers the node_modules fallback, which yields LIKE4, LIKE2 or NO.
   */
  public enum WebpackVersion {
    LIKE2,
    LIKE4,
    UNKNOWN,
    NO
  }

}
